-- Koguja report views (v_report_*) and get_memberbyyear(), read by ReportService for the Jasper reports (app/seq/SeqReport*).
-- Conventions as in 10_core.sql: rows are limited to what the login may read by building on the v_my_* views;
-- koguja_user gets SELECT/EXECUTE in 90_seed.sql. Dates stay date (Java prints dd.MM.yyyy), integers stay integer;
-- times and multi-valued items come as text. Amounts dated before 2011-01-01 are stored in EEK (1 EUR = 15.6466 EEK,
-- lib/util/Currencies), so the donation views give every sum in both currencies (*_eek, *_eur, rounded per donation).
-- Donation list/statistics and members by age come at a finer grain (per day, per fully-qualified flag) so the
-- ReportService filters apply; their templates sum the rows per congregation.
SET check_function_bodies = off;

-- Helpers --------------------------------------------------------------------------------------------------------------

-- the non-empty parts joined with p_sep (NULL when none)
CREATE FUNCTION koguja_report_join(p_sep text, VARIADIC p_parts text[]) RETURNS text LANGUAGE sql IMMUTABLE AS $$
	SELECT nullif(array_to_string(array(SELECT trim(x) FROM unnest(p_parts) WITH ORDINALITY u(x, n)
		WHERE trim(x) <> '' ORDER BY n), p_sep), '')
$$;

-- one-line postal address
CREATE FUNCTION koguja_report_address(p_street text, p_house text, p_postcode text, p_city text, p_county text,
	p_country text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
	SELECT koguja_report_join(', ', koguja_report_join(' ', p_street, p_house), koguja_report_join(' ', p_postcode, p_city),
		p_county, p_country)
$$;

CREATE FUNCTION koguja_report_date(p_date date) RETURNS text LANGUAGE sql IMMUTABLE AS $$
	SELECT to_char(p_date, 'DD.MM.YYYY')
$$;

-- amounts in euro / kroons by the date of the donation
CREATE FUNCTION koguja_report_eur(p_amount numeric, p_date date) RETURNS numeric LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE WHEN p_date < DATE '2011-01-01' THEN round(p_amount / 15.6466, 2) ELSE p_amount END
$$;

CREATE FUNCTION koguja_report_eek(p_amount numeric, p_date date) RETURNS numeric LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE WHEN p_date < DATE '2011-01-01' THEN p_amount ELSE round(p_amount * 15.6466, 2) END
$$;

-- Persons --------------------------------------------------------------------------------------------------------------

-- person list, names list and address labels (id = person id); the address is the current one
CREATE VIEW v_report_personlist AS
	SELECT p.id, p.firstname, p.lastname, p.code AS personcode, p.birthdate AS dateofbirth, p.deathdate AS dateofdeath,
		extract(year FROM age(coalesce(p.deathdate, current_date), p.birthdate))::integer AS age,
		n.name AS nationality, p.profession, p.comment,
		a.id AS address_id, a.street AS address_street, a.house AS address_house, a.postcode AS address_postcode,
		a.city AS address_city, a.county AS address_county, a.country AS address_country
	FROM v_my_persons p
	LEFT JOIN nationalities n ON n.id = p.nationality_id
	LEFT JOIN v_person_current_address a ON a.person_id = p.id;

-- person contacts list (ReportService.getPersonContacts joins the event views to it as p)
CREATE VIEW v_report_personcontacts AS
	SELECT p.id, p.firstname, p.lastname, p.code, p.birthdate,
		koguja_report_address(a.street, a.house, a.postcode, a.city, a.county, a.country) AS address,
		coalesce(p.phone, a.phone) AS phone, p."e-mail" AS email
	FROM v_my_persons p
	LEFT JOIN v_person_current_address a ON a.person_id = p.id;

CREATE VIEW v_report_persondetails AS
	SELECT p.id, p.lastname AS person_lastname, p.firstname AS person_firstname, p.code AS person_code,
		p.birthdate AS person_dateofbirth, p.deathdate AS person_dateofdeath,
		extract(year FROM age(coalesce(p.deathdate, current_date), p.birthdate))::integer AS person_age,
		c.name AS congregation_name, n.name AS nationality_name, z.name AS citizenship_name, p.profession AS person_profession,
		(SELECT string_agg(koguja_report_join(' ', koguja_report_address(a.street, a.house, a.postcode, a.city, a.county, a.country),
				CASE WHEN pa.valid_from IS NOT NULL OR pa.valid_to IS NOT NULL THEN
					'(' || coalesce(koguja_report_date(pa.valid_from), '') || ' - ' || coalesce(koguja_report_date(pa.valid_to), '') || ')' END),
				E'\n' ORDER BY pa.valid_from DESC NULLS LAST, pa.id DESC)
			FROM person_addresses pa JOIN addresses a ON a.id = pa.address_id
			WHERE pa.person_id = p.id) AS addresses,
		p.comment AS person_comment,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = r.partner_id) AS partner,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = r.mother_id) AS mother,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = r.father_id) AS father,
		(SELECT string_agg(koguja_report_join(' ', ch.firstname, ch.lastname, koguja_report_date(ch.birthdate)), E'\n'
				ORDER BY ch.birthdate, ch.id)
			FROM get_children_persons(p.id) ch) AS children,
		(SELECT string_agg(koguja_report_join(', ',
				CASE e.type WHEN 0 THEN 'Ristimine' WHEN 1 THEN 'Leer' WHEN 2 THEN 'Matus' WHEN 3 THEN 'Laulatus' END,
				koguja_report_date(e.event_date), e.congregation_name), E'\n' ORDER BY e.event_date, e.type)
			FROM v_all_events e
			WHERE e.person_id = p.id AND e.state IS DISTINCT FROM 3) AS events
	FROM v_my_persons p
	CROSS JOIN LATERAL (SELECT get_person_cong(p.id) AS congregation_id, get_partner_id(p.id) AS partner_id,
		get_mother_id(p.id) AS mother_id, get_father_id(p.id) AS father_id) r
	LEFT JOIN congregations c ON c.id = r.congregation_id
	LEFT JOIN nationalities n ON n.id = p.nationality_id
	LEFT JOIN citizenships z ON z.id = p.citizenship_id;

-- membership transfer certificate: from the last congregation left to the current one (only from: not moved yet)
CREATE VIEW v_report_personstatement AS
	SELECT p.id,
		coalesce(prev.name, cur.name) AS fromcongregation,
		CASE WHEN prev.name IS NOT NULL THEN cur.name END AS tocongregation,
		koguja_report_join(' ', p.firstname, p.lastname) AS personname,
		p.code AS personcode,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_father_id(p.id)) AS fathername,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_mother_id(p.id)) AS mathername,
		koguja_report_join(', ', koguja_report_date(p.birthdate), p.birthplace) AS birthdata,
		(SELECT koguja_report_join(', ', koguja_report_date(b.event_date), b.congregation_name)
			FROM v_my_baptisms b WHERE b.person_id = p.id AND b.state IS DISTINCT FROM 3
			ORDER BY b.event_date DESC NULLS LAST, b.id DESC LIMIT 1) AS baptismdata,
		(SELECT koguja_report_join(', ', koguja_report_date(f.event_date), f.congregation_name)
			FROM v_my_confirmations f WHERE f.person_id = p.id AND f.state IS DISTINCT FROM 3
			ORDER BY f.event_date DESC NULLS LAST, f.id DESC LIMIT 1) AS confirmationdata,
		(SELECT koguja_report_join(', ', koguja_report_date(w.event_date), w.congregation_name,
				CASE WHEN w.bride_id = p.id THEN koguja_report_join(' ', w.groom_firstname, w.groom_lastname)
					ELSE koguja_report_join(' ', w.bride_firstname, w.bride_lastname) END)
			FROM v_my_weddings w WHERE p.id IN (w.bride_id, w.groom_id) AND w.state IS DISTINCT FROM 3
			ORDER BY w.event_date DESC NULLS LAST, w.id DESC LIMIT 1) AS marriagedata,
		(SELECT string_agg(koguja_report_join(' ', ch.firstname, ch.lastname, koguja_report_date(ch.birthdate)), '; '
				ORDER BY ch.birthdate, ch.id)
			FROM get_children_persons(p.id) ch) AS childrendata,
		koguja_report_address(a.street, a.house, a.postcode, a.city, a.county, a.country) AS addressdata,
		p.membercard AS carddata
	FROM v_my_persons p
	CROSS JOIN LATERAL (SELECT get_person_cong(p.id) AS congregation_id) r
	LEFT JOIN congregations cur ON cur.id = r.congregation_id
	LEFT JOIN LATERAL (SELECT c.name FROM person_congregations pc JOIN congregations c ON c.id = pc.congregation_id
		WHERE pc.person_id = p.id AND pc.end_date IS NOT NULL AND pc.congregation_id IS DISTINCT FROM cur.id
		ORDER BY pc.end_date DESC, pc.id DESC LIMIT 1) prev ON true
	LEFT JOIN v_person_current_address a ON a.person_id = p.id;

-- Baptisms -------------------------------------------------------------------------------------------------------------

-- the parents' current address and congregation (with the congregation's country and county)
CREATE VIEW v_report_baptismlist AS
	SELECT b.id, b.doc_nr, b.person_firstname, b.person_lastname,
		f.firstname AS father_firstname, f.lastname AS father_lastname, m.firstname AS mother_firstname, m.lastname AS mother_lastname,
		fa.country AS father_country, fa.county AS father_county, fa.city AS father_city, fa.street AS father_street,
		fa.house AS father_house, fa.postcode AS father_postcode,
		ma.country AS mother_country, ma.county AS mother_county, ma.city AS mother_city, ma.street AS mother_street,
		ma.house AS mother_house, ma.postcode AS mother_postcode,
		fca.country AS father_cong_country, fca.county AS father_cong_county,
		mca.country AS mother_cong_country, mca.county AS mother_cong_county,
		fc.name AS father_congregation, fr.name AS father_religion, mc.name AS mother_congregation, mr.name AS mother_religion,
		b.person_birthdate AS birthdate, p.birthplace, b.event_date,
		to_char(b.event_start, 'HH24:MI') AS event_start, to_char(b.event_end, 'HH24:MI') AS event_end,
		l.name AS location_name, b.person_code, b.person_sex AS sex, b.comment, b.legitimation,
		o.firstname AS officiant_firstname, o.lastname AS officiant_lastname
	FROM v_my_baptisms b
	LEFT JOIN persons p ON p.id = b.person_id
	CROSS JOIN LATERAL (SELECT get_father_id(b.person_id) AS father_id, get_mother_id(b.person_id) AS mother_id) r
	CROSS JOIN LATERAL (SELECT get_person_cong(r.father_id) AS father_cong_id, get_person_cong(r.mother_id) AS mother_cong_id) rc
	LEFT JOIN persons f ON f.id = r.father_id
	LEFT JOIN persons m ON m.id = r.mother_id
	LEFT JOIN v_person_current_address fa ON fa.person_id = f.id
	LEFT JOIN v_person_current_address ma ON ma.person_id = m.id
	LEFT JOIN congregations fc ON fc.id = rc.father_cong_id
	LEFT JOIN congregations mc ON mc.id = rc.mother_cong_id
	LEFT JOIN addresses fca ON fca.id = fc.address_id
	LEFT JOIN addresses mca ON mca.id = mc.address_id
	LEFT JOIN religions fr ON fr.id = f.religion_id
	LEFT JOIN religions mr ON mr.id = m.religion_id
	LEFT JOIN locations l ON l.id = b.location_id
	LEFT JOIN persons o ON o.id = b.officiant_id;

-- godparents with their current congregation
CREATE VIEW v_report_baptism_godparents AS
	SELECT g.baptism_id, g.firstname, g.lastname, c.name AS congregation_name
	FROM v_baptisms_godparents g
	CROSS JOIN LATERAL (SELECT get_person_cong(g.id) AS congregation_id) r
	LEFT JOIN congregations c ON c.id = r.congregation_id;

CREATE VIEW v_report_baptismdetails AS
	SELECT b.id, b.state AS baptism_state, b.application_date AS baptism_applicationdate, b.event_date AS baptism_eventdate,
		to_char(b.event_start, 'HH24:MI') AS baptism_eventstarttime, to_char(b.event_end, 'HH24:MI') AS baptism_eventendtime,
		koguja_report_join(' ', o.firstname, o.lastname) AS officiant, b.congregation_name AS baptism_congregation,
		b.person_lastname, b.person_firstname, b.person_code, b.person_birthdate AS person_dateofbirth,
		(SELECT string_agg(koguja_report_join(' ', g.firstname, g.lastname), ', ' ORDER BY g.lastname, g.firstname)
			FROM baptism_godparents bg JOIN persons g ON g.id = bg.person_id WHERE bg.baptism_id = b.id) AS godparents,
		l.name AS location_name, b.legitimation AS baptism_legitimation, b.comment AS baptism_comment
	FROM v_my_baptisms b
	LEFT JOIN persons o ON o.id = b.officiant_id
	LEFT JOIN locations l ON l.id = b.location_id;

-- Confirmations --------------------------------------------------------------------------------------------------------

CREATE VIEW v_report_confirmationlist AS
	SELECT f.id, f.doc_nr, f.person_firstname, f.person_lastname,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_father_id(f.person_id)) AS father_name,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_mother_id(f.person_id)) AS mother_name,
		f.person_birthdate, p.birthplace AS person_birthplace,
		bap.event_date AS baptism_date, bap.congregation_name AS baptism_congregation, f.event_date AS confirmation_date,
		o.firstname AS confirmation_officant_firstname, o.lastname AS confirmation_officant_lastname,
		f.legitimation, f.person_code,
		koguja_report_address(a.street, a.house, a.postcode, a.city, a.county, a.country) AS person_address,
		p.profession AS person_profession, f.person_sex AS sex, f.comment
	FROM v_my_confirmations f
	LEFT JOIN persons p ON p.id = f.person_id
	LEFT JOIN LATERAL (SELECT b.event_date, b.congregation_name FROM v_my_baptisms b
		WHERE b.person_id = f.person_id AND b.state IS DISTINCT FROM 3
		ORDER BY b.event_date DESC NULLS LAST, b.id DESC LIMIT 1) bap ON true
	LEFT JOIN v_person_current_address a ON a.person_id = f.person_id
	LEFT JOIN persons o ON o.id = f.officiant_id;

CREATE VIEW v_report_confirmationdetails AS
	SELECT f.id, f.state AS confirmation_state, f.application_date AS confirmation_applicationdate,
		f.event_date AS confirmation_eventdate, to_char(f.event_start, 'HH24:MI') AS confirmation_eventstarttime,
		to_char(f.event_end, 'HH24:MI') AS confirmation_eventendtime,
		koguja_report_join(' ', o.firstname, o.lastname) AS officiant, f.congregation_name AS confirmation_congregation,
		f.person_lastname, f.person_firstname, f.person_code, f.person_birthdate AS person_dateofbirth,
		f.mark AS confirmation_markgrade, l.name AS location_name, f.legitimation AS confirmation_legitimation,
		f.comment AS confirmation_comment
	FROM v_my_confirmations f
	LEFT JOIN persons o ON o.id = f.officiant_id
	LEFT JOIN locations l ON l.id = f.location_id;

-- Weddings -------------------------------------------------------------------------------------------------------------

-- previous congregation = membership begun before the wedding day; confirmation = the latest not cancelled one
CREATE VIEW v_report_weddinglist AS
	SELECT w.id, w.doc_nr, w.bride_firstname, w.bride_lastname, w.groom_firstname, w.groom_lastname,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_father_id(w.bride_id)) AS bride_fathersname,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_father_id(w.groom_id)) AS groom_fathersname,
		br.name AS bride_religion, gr.name AS groom_religion,
		koguja_report_address(ba.street, ba.house, ba.postcode, ba.city, ba.county, ba.country) AS bride_residence,
		koguja_report_address(ga.street, ga.house, ga.postcode, ga.city, ga.county, ga.country) AS groom_residence,
		b.profession AS bride_profession, g.profession AS groom_profession,
		w.bride_birthdate AS bride_dateofbirth, w.groom_birthdate AS groom_dateofbirth,
		b.birthplace AS bride_placeofbirth, g.birthplace AS groom_placeofbirth,
		bconf.event_date AS bride_confirmationdate, gconf.event_date AS groom_confirmationdate,
		bconf.congregation_name AS bride_confirmation_congregation, gconf.congregation_name AS groom_confirmation_congregation,
		bprev.name AS bride_previous_congregation, gprev.name AS groom_previous_congregation,
		nc.name AS congregation_after_wed,
		w.bride_marital_status AS bride_prewed_maritalstatus, w.groom_marital_status AS groom_prewed_maritalstatus,
		w.marriage_reg_date, w.marriage_reg_place, w.marriage_cert_no,
		w.event_date AS marriage_date, coalesce(l.name, w.congregation_name) AS marriage_place,
		o.firstname AS officiant_firstname, o.lastname AS officiant_lastname, w.comment
	FROM v_my_weddings w
	LEFT JOIN persons b ON b.id = w.bride_id
	LEFT JOIN persons g ON g.id = w.groom_id
	LEFT JOIN religions br ON br.id = b.religion_id
	LEFT JOIN religions gr ON gr.id = g.religion_id
	LEFT JOIN v_person_current_address ba ON ba.person_id = w.bride_id
	LEFT JOIN v_person_current_address ga ON ga.person_id = w.groom_id
	LEFT JOIN LATERAL (SELECT f.event_date, f.congregation_name FROM v_my_confirmations f
		WHERE f.person_id = w.bride_id AND f.state IS DISTINCT FROM 3
		ORDER BY f.event_date DESC NULLS LAST, f.id DESC LIMIT 1) bconf ON true
	LEFT JOIN LATERAL (SELECT f.event_date, f.congregation_name FROM v_my_confirmations f
		WHERE f.person_id = w.groom_id AND f.state IS DISTINCT FROM 3
		ORDER BY f.event_date DESC NULLS LAST, f.id DESC LIMIT 1) gconf ON true
	LEFT JOIN LATERAL (SELECT c.name FROM person_congregations pc JOIN congregations c ON c.id = pc.congregation_id
		WHERE pc.person_id = w.bride_id AND (pc.start_date IS NULL OR w.event_date IS NULL OR pc.start_date < w.event_date)
		ORDER BY pc.start_date DESC NULLS LAST, pc.id DESC LIMIT 1) bprev ON true
	LEFT JOIN LATERAL (SELECT c.name FROM person_congregations pc JOIN congregations c ON c.id = pc.congregation_id
		WHERE pc.person_id = w.groom_id AND (pc.start_date IS NULL OR w.event_date IS NULL OR pc.start_date < w.event_date)
		ORDER BY pc.start_date DESC NULLS LAST, pc.id DESC LIMIT 1) gprev ON true
	LEFT JOIN congregations nc ON nc.id = w.new_congregation_id
	LEFT JOIN locations l ON l.id = w.location_id
	LEFT JOIN persons o ON o.id = w.officiant_id;

CREATE VIEW v_report_weddingdetails AS
	SELECT w.id, w.state AS wedding_state, w.application_date AS wedding_applicationdate, w.event_date AS wedding_eventdate,
		to_char(w.event_start, 'HH24:MI') AS wedding_eventstarttime, to_char(w.event_end, 'HH24:MI') AS wedding_eventendtime,
		koguja_report_join(' ', o.firstname, o.lastname) AS officiant, w.congregation_name AS wedding_congregation,
		w.bride_lastname, w.bride_firstname, w.bride_code, w.bride_birthdate AS bride_dateofbirth,
		w.groom_lastname, w.groom_firstname, w.groom_code, w.groom_birthdate AS groom_dateofbirth,
		w.marriage_reg_date AS wedding_registrationdate, w.marriage_reg_place AS wedding_registrationlocation,
		w.marriage_cert_no AS wedding_certno, l.name AS location_name, w.legitimation AS wedding_legitimation,
		w.comment AS wedding_comment
	FROM v_my_weddings w
	LEFT JOIN persons o ON o.id = w.officiant_id
	LEFT JOIN locations l ON l.id = w.location_id;

-- Funerals -------------------------------------------------------------------------------------------------------------

-- participants come from v_funerals_participants (20_events.sql)
CREATE VIEW v_report_funerallist AS
	SELECT f.id, f.doc_nr, f.person_firstname AS first_name, f.person_lastname AS last_name,
		(SELECT koguja_report_join(' ', x.firstname, x.lastname) FROM persons x WHERE x.id = get_father_id(f.person_id)) AS fathername,
		p.profession, koguja_report_address(a.street, a.house, a.postcode, a.city, a.county, a.country) AS address,
		f.person_birthdate AS birthdate, p.birthplace, coalesce(f.death_time, p.deathdate) AS deathdate, f.death_place AS deathplace,
		f.burial_time AS burialdate, f.grave_location AS burialplace,
		o.firstname AS officiant_firstname, o.lastname AS officiant_lastname, f.death_cert_no, f.death_reason,
		extract(year FROM age(coalesce(f.death_time, p.deathdate), f.person_birthdate))::integer AS age,
		f.congregation_name, p.marital_status, f.person_sex AS sex, f.comment
	FROM v_my_funerals f
	LEFT JOIN persons p ON p.id = f.person_id
	LEFT JOIN v_person_current_address a ON a.person_id = f.person_id
	LEFT JOIN persons o ON o.id = f.officiant_id;

CREATE VIEW v_report_funeraldetails AS
	SELECT f.id, f.state AS funeral_state, f.application_date AS funeral_applicationdate, f.event_date AS funeral_eventdate,
		to_char(f.event_start, 'HH24:MI') AS funeral_eventstarttime, to_char(f.event_end, 'HH24:MI') AS funeral_eventendtime,
		koguja_report_join(' ', o.firstname, o.lastname) AS officiant, f.congregation_name AS funeral_congregation,
		f.person_lastname, f.person_firstname, f.person_code, f.person_birthdate AS person_dateofbirth,
		coalesce(f.death_time, p.deathdate) AS funeral_deathdate, f.death_place AS funeral_deathplace,
		f.death_cert_no AS funeral_deathcertno, f.grave_location AS funeral_gravelocation, l.name AS location_name,
		f.legitimation AS funeral_legitimation, f.comment AS funeral_comment
	FROM v_my_funerals f
	LEFT JOIN persons p ON p.id = f.person_id
	LEFT JOIN persons o ON o.id = f.officiant_id
	LEFT JOIN locations l ON l.id = f.location_id;

-- Donations ------------------------------------------------------------------------------------------------------------

-- donation receipt: the congregation (recipient) with its address and phone, the donor, and the donor's total of the year
-- in the congregation (persons by person, groups by group); there is no registry code of congregations (reg_code NULL)
CREATE VIEW v_report_donationdetails AS
	SELECT d.id, koguja_report_address(ca.street, ca.house, ca.postcode, ca.city, ca.county, ca.country) AS address,
		d.donation_from, d.group_name,
		CASE d.donation_from WHEN 0 THEN koguja_report_join(' ', d.person_firstname, d.person_lastname) WHEN 1 THEN d.group_name END
			AS donator,
		t.name AS donation_type, u.name AS donation_intendeduse, d.congregation_name, d.donation_date, d.amount,
		ca.phone, NULL::text AS reg_code, d.doc_nr, d.payment_method, d.payment_method_name,
		koguja_report_address(da.street, da.house, da.postcode, da.city, da.county, da.country) AS donator_address,
		d.person_code AS donator_code, d.congregation_name AS recipient,
		extract(year FROM d.donation_date)::integer AS totals_year,
		(SELECT sum(x.amount) FROM v_my_donations x
			WHERE x.congregation_id = d.congregation_id AND x.donation_from = d.donation_from
				AND extract(year FROM x.donation_date) = extract(year FROM d.donation_date)
				AND ((d.donation_from = 0 AND x.person_id = d.person_id) OR (d.donation_from = 1 AND x.group_id = d.group_id)))
			AS years_amount
	FROM v_my_donations d
	JOIN congregations c ON c.id = d.congregation_id
	LEFT JOIN addresses ca ON ca.id = c.address_id
	LEFT JOIN donation_types t ON t.id = d.type_id
	LEFT JOIN donation_intended_uses u ON u.id = d.intended_use_id
	LEFT JOIN v_person_current_address da ON da.person_id = d.person_id AND d.donation_from = 0;

-- sums per congregation, donation type and day (start_date = end_date = the day)
CREATE VIEW v_report_donationlist AS
	SELECT c.deanery_id, d.congregation_id, dn.name AS deanery_name, d.congregation_name, t.name AS donation_type,
		d.donation_date AS start_date, d.donation_date AS end_date,
		sum(koguja_report_eur(d.amount, d.donation_date)) AS donation_sum,
		sum(koguja_report_eek(d.amount, d.donation_date)) AS donation_sum_eek,
		sum(koguja_report_eur(d.amount, d.donation_date)) AS donation_sum_eur
	FROM v_my_donations d
	JOIN congregations c ON c.id = d.congregation_id
	LEFT JOIN deaneries dn ON dn.id = c.deanery_id
	LEFT JOIN donation_types t ON t.id = d.type_id
	GROUP BY c.deanery_id, d.congregation_id, dn.name, d.congregation_name, t.name, d.donation_date;

-- single donations; the donor's current address
CREATE VIEW v_report_donationlistwithdetails AS
	SELECT d.id, c.deanery_id, d.congregation_id, dn.name AS deanery_name, d.congregation_name, t.name AS donation_type,
		u.name AS intended_use, d.doc_nr, d.donation_date, d.donation_from, d.person_firstname, d.person_lastname, d.person_code,
		d.group_name, a.house, a.street, a.city, a.postcode, d.amount, d.payment_method, d.payment_method_name, d.comment
	FROM v_my_donations d
	JOIN congregations c ON c.id = d.congregation_id
	LEFT JOIN deaneries dn ON dn.id = c.deanery_id
	LEFT JOIN donation_types t ON t.id = d.type_id
	LEFT JOIN donation_intended_uses u ON u.id = d.intended_use_id
	LEFT JOIN v_person_current_address a ON a.person_id = d.person_id AND d.donation_from = 0;

-- statistics per congregation and day (start_date = end_date = the day); the template combines the days
CREATE VIEW v_report_donationstatistics AS
	SELECT c.deanery_id, d.congregation_id, dn.name AS deanery_name, d.congregation_name,
		d.donation_date AS start_date, d.donation_date AS end_date, count(*)::integer AS count,
		min(x.eur) AS min, max(x.eur) AS max, round(avg(x.eur), 2) AS average, sum(x.eur) AS sum,
		min(x.eek) AS min_eek, max(x.eek) AS max_eek, round(avg(x.eek), 2) AS average_eek, sum(x.eek) AS sum_eek,
		min(x.eur) AS min_eur, max(x.eur) AS max_eur, round(avg(x.eur), 2) AS average_eur, sum(x.eur) AS sum_eur
	FROM v_my_donations d
	CROSS JOIN LATERAL (SELECT koguja_report_eur(d.amount, d.donation_date) AS eur,
		koguja_report_eek(d.amount, d.donation_date) AS eek) x
	JOIN congregations c ON c.id = d.congregation_id
	LEFT JOIN deaneries dn ON dn.id = c.deanery_id
	GROUP BY c.deanery_id, d.congregation_id, dn.name, d.congregation_name, d.donation_date;

-- Membership -----------------------------------------------------------------------------------------------------------

-- living current members of the user's congregations by age, one row per congregation and fully-qualified flag
-- (fully qualified: a membership donation this or last year, person_fully_qualified of update_fully_qualified())
CREATE VIEW v_report_membersbyage AS
	SELECT c.deanery_id, c.id AS congregation_id, dn.name AS deanery_name, c.name AS congregation_name, m.is_fully_qualified,
		(count(*) FILTER (WHERE m.age < 10))::integer AS m0_9,
		(count(*) FILTER (WHERE m.age >= 10 AND m.age < 20))::integer AS m10_19,
		(count(*) FILTER (WHERE m.age >= 20 AND m.age < 30))::integer AS m20_29,
		(count(*) FILTER (WHERE m.age >= 30 AND m.age < 40))::integer AS m30_39,
		(count(*) FILTER (WHERE m.age >= 40 AND m.age < 50))::integer AS m40_49,
		(count(*) FILTER (WHERE m.age >= 50 AND m.age < 60))::integer AS m50_59,
		(count(*) FILTER (WHERE m.age >= 60 AND m.age < 70))::integer AS m60_69,
		(count(*) FILTER (WHERE m.age >= 70 AND m.age < 80))::integer AS m70_79,
		(count(*) FILTER (WHERE m.age >= 80 AND m.age < 90))::integer AS m80_89,
		(count(*) FILTER (WHERE m.age >= 90 AND m.age < 100))::integer AS m90_99,
		(count(*) FILTER (WHERE m.age >= 100))::integer AS m100
	FROM (
		SELECT pc.congregation_id, extract(year FROM age(current_date, p.birthdate))::integer AS age,
			EXISTS (SELECT 1 FROM person_fully_qualified q
				WHERE q.person_id = p.id AND q.year >= extract(year FROM current_date)::integer - 1) AS is_fully_qualified
		FROM person_congregations pc
		JOIN persons p ON p.id = pc.person_id
		WHERE pc.end_date IS NULL AND NOT p.deleted AND p.deathdate IS NULL
	) m
	JOIN v_my_congregations c ON c.id = m.congregation_id
	LEFT JOIN deaneries dn ON dn.id = c.deanery_id
	GROUP BY c.deanery_id, c.id, dn.name, c.name, m.is_fully_qualified;

-- members of the user's congregations on 31 December of each given year, living then (NULL year: NULL count)
CREATE FUNCTION get_memberbyyear(p_year1 integer, p_year2 integer, p_year3 integer, p_year4 integer, p_year5 integer,
	p_year6 integer, p_year7 integer, p_year8 integer, p_year9 integer, p_year10 integer)
RETURNS TABLE (deanery_id integer, congregation_id integer, deanery_name text, congregation_name text, year1 integer,
	year2 integer, year3 integer, year4 integer, year5 integer, year6 integer, year7 integer, year8 integer, year9 integer,
	year10 integer)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT c.deanery_id, c.id, dn.name, c.name, x.m[1], x.m[2], x.m[3], x.m[4], x.m[5], x.m[6], x.m[7], x.m[8], x.m[9], x.m[10]
	FROM v_my_congregations c
	LEFT JOIN deaneries dn ON dn.id = c.deanery_id
	CROSS JOIN LATERAL (SELECT array(
		SELECT CASE WHEN yr.year IS NOT NULL THEN (
			SELECT count(*)::integer FROM person_congregations pc JOIN persons p ON p.id = pc.person_id
			WHERE pc.congregation_id = c.id AND NOT p.deleted
				AND (pc.start_date IS NULL OR pc.start_date <= make_date(yr.year, 12, 31))
				AND (pc.end_date IS NULL OR pc.end_date > make_date(yr.year, 12, 31))
				AND (p.deathdate IS NULL OR p.deathdate > make_date(yr.year, 12, 31))) END
		FROM unnest(ARRAY[p_year1, p_year2, p_year3, p_year4, p_year5, p_year6, p_year7, p_year8, p_year9, p_year10])
			WITH ORDINALITY yr(year, n)
		ORDER BY yr.n) AS m) x
$$;

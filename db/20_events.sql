-- Koguja events: baptisms, confirmations, weddings, funerals, their participants, history, searches and access checks.
-- Conventions as in 10_core.sql: the login is session_user, functions are SECURITY DEFINER, koguja_user gets the grants
-- in 90_seed.sql. Records are soft-deleted (deleted = true); every insert and update is copied into <table>_history.
-- owner_congregation_id is the actor congregation of create_* (the congregation_id, or the working congregation for an event
-- held elsewhere, congregation_id NULL); access to an event is access to coalesce(congregation_id, owner_congregation_id),
-- and reading it is also allowed to whoever may read the event's person(s).
SET check_function_bodies = off;

-- Tables ---------------------------------------------------------------------------------------------------------------

CREATE TABLE baptisms (
	id serial PRIMARY KEY,
	congregation_id integer REFERENCES congregations,
	owner_congregation_id integer REFERENCES congregations,
	congregation_name text, -- free text when held elsewhere
	doc_nr text,
	application_date date,
	state integer, -- 0 registered, 1 ready, 2 completed, 3 cancelled
	event_date date,
	event_date_fuzzy_end date,
	event_start time,
	event_end time,
	scriptural_passage text,
	legitimation text,
	officiant_id integer REFERENCES persons,
	location_id integer REFERENCES locations,
	comment text,
	book text,
	page text,
	person_id integer REFERENCES persons,
	person_firstname text, -- subject data, copied from persons when linked
	person_lastname text,
	person_birthdate date,
	person_code text,
	is_godfather boolean,
	donation_id integer,
	modified_comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);
CREATE INDEX baptisms_person ON baptisms (person_id);

CREATE TABLE confirmations (
	id serial PRIMARY KEY,
	congregation_id integer REFERENCES congregations,
	owner_congregation_id integer REFERENCES congregations,
	congregation_name text,
	doc_nr text,
	application_date date,
	state integer,
	event_date date,
	event_date_fuzzy_end date,
	event_start time,
	event_end time,
	scriptural_passage text,
	legitimation text,
	officiant_id integer REFERENCES persons,
	location_id integer REFERENCES locations,
	comment text,
	book text,
	page text,
	person_id integer REFERENCES persons,
	person_firstname text,
	person_lastname text,
	person_birthdate date,
	person_code text,
	mark text,
	modified_comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);
CREATE INDEX confirmations_person ON confirmations (person_id);

CREATE TABLE weddings (
	id serial PRIMARY KEY,
	congregation_id integer REFERENCES congregations,
	owner_congregation_id integer REFERENCES congregations,
	congregation_name text,
	doc_nr text,
	application_date date,
	state integer,
	event_date date,
	event_date_fuzzy_end date,
	event_start time,
	event_end time,
	scriptural_passage text,
	legitimation text,
	officiant_id integer REFERENCES persons,
	location_id integer REFERENCES locations,
	comment text,
	book text,
	page text,
	bride_id integer REFERENCES persons,
	bride_firstname text,
	bride_lastname text,
	bride_birthdate date,
	bride_code text,
	bride_marital_status integer, -- before the wedding
	groom_id integer REFERENCES persons,
	groom_firstname text,
	groom_lastname text,
	groom_birthdate date,
	groom_code text,
	groom_marital_status integer,
	new_congregation_id integer REFERENCES congregations,
	marriage_registered boolean,
	marriage_reg_date date,
	marriage_reg_place text,
	marriage_cert_no text,
	marriage_convention_verified boolean,
	donation_id integer,
	modified_comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);
CREATE INDEX weddings_bride ON weddings (bride_id);
CREATE INDEX weddings_groom ON weddings (groom_id);

CREATE TABLE funerals (
	id serial PRIMARY KEY,
	congregation_id integer REFERENCES congregations,
	owner_congregation_id integer REFERENCES congregations,
	congregation_name text,
	doc_nr text,
	application_date date,
	state integer,
	event_date date,
	event_date_fuzzy_end date,
	event_start time,
	event_end time,
	scriptural_passage text,
	legitimation text,
	officiant_id integer REFERENCES persons,
	location_id integer REFERENCES locations,
	comment text,
	book text,
	page text,
	person_id integer REFERENCES persons,
	person_firstname text,
	person_lastname text,
	person_birthdate date,
	person_code text,
	death_time date, -- the death date
	death_place text,
	death_cert_no text,
	death_reason text,
	burial_permission boolean,
	cremation_time date,
	burial_time date,
	grave_location text,
	is_reburial boolean,
	modified_comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);
CREATE INDEX funerals_person ON funerals (person_id);

CREATE TABLE baptism_godparents (
	baptism_id integer NOT NULL REFERENCES baptisms,
	person_id integer NOT NULL REFERENCES persons,
	PRIMARY KEY (baptism_id, person_id)
);

-- Copies the new row into TG_ARGV[0] (a LIKE copy of the table) with the row id in column TG_ARGV[1].
CREATE FUNCTION koguja_row_history() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE
	r jsonb := to_jsonb(NEW) - 'id' || jsonb_build_object(TG_ARGV[1], NEW.id);
	cols text;
BEGIN
	SELECT string_agg(quote_ident(k), ', ') INTO cols FROM jsonb_object_keys(r) k;
	EXECUTE format('INSERT INTO %I (%s) SELECT %s FROM jsonb_populate_record(NULL::%I, $1)', TG_ARGV[0], cols, cols, TG_ARGV[0])
		USING r;
	RETURN NULL;
END $$;

-- <type>s_history (one row per saved version) and <type>_participants (id, <type>_id, person_id, role_id)
DO $$
DECLARE
	t text;
BEGIN
	FOREACH t IN ARRAY ARRAY['baptism', 'confirmation', 'wedding', 'funeral'] LOOP
		EXECUTE format('CREATE TABLE %1$I (LIKE %2$I)', t || 's_history', t || 's');
		EXECUTE format('ALTER TABLE %1$I ALTER id ADD GENERATED BY DEFAULT AS IDENTITY, ADD PRIMARY KEY (id),
			ADD %2$I integer NOT NULL REFERENCES %3$I', t || 's_history', t || '_id', t || 's');
		EXECUTE format('CREATE INDEX %1$I ON %2$I (%3$I)', t || 's_history_' || t, t || 's_history', t || '_id');
		EXECUTE format('CREATE TRIGGER %1$I BEFORE UPDATE ON %2$I FOR EACH ROW EXECUTE FUNCTION koguja_touch()',
			t || 's_touch', t || 's');
		EXECUTE format('CREATE TRIGGER %1$I AFTER INSERT OR UPDATE ON %2$I FOR EACH ROW EXECUTE FUNCTION koguja_row_history(%3$L, %4$L)',
			t || 's_history', t || 's', t || 's_history', t || '_id');
		EXECUTE format('CREATE TABLE %1$I (id serial PRIMARY KEY, %2$I integer NOT NULL REFERENCES %3$I,
			person_id integer REFERENCES persons, role_id integer REFERENCES roles)', t || '_participants', t || '_id', t || 's');
		EXECUTE format('CREATE INDEX %1$I ON %2$I (%3$I)', t || '_participants_event', t || '_participants', t || '_id');
	END LOOP;
END $$;

-- Access ---------------------------------------------------------------------------------------------------------------

-- Access with permission p_permission (0 read, 1 write, 2 admin, 3 delete) to an event of congregation p_cong
-- (coalesce(congregation_id, owner_congregation_id)) about the persons p_persons; p_found false = no such event.
-- Reading is also allowed through the persons, and so is writing an event held elsewhere (p_foreign).
CREATE FUNCTION koguja_event_access(p_permission integer, p_found boolean, p_cong integer, p_foreign boolean,
	p_persons integer[], p_raise boolean, p_what text) RETURNS boolean
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT CASE WHEN p_found AND (check_user_cong(p_permission, p_cong, false)
			OR ((p_permission = 0 OR p_foreign) AND EXISTS (SELECT 1 FROM unnest(p_persons) pid
				WHERE pid IS NOT NULL AND check_user_person(p_permission, pid, false))))
		THEN true ELSE koguja_denied(p_raise, p_what) END;
$$;

-- Write access for creating an event in congregation p_cong about the given persons
CREATE FUNCTION koguja_event_create_access(p_cong integer, p_foreign boolean, p_persons integer[]) RETURNS boolean
LANGUAGE sql SECURITY DEFINER AS $$
	SELECT koguja_event_access(1, true, p_cong, p_foreign, p_persons, true, 'new event in congregation ' || coalesce(p_cong::text, '(none)'));
$$;

CREATE FUNCTION check_user_baptism(p_permission integer, p_id integer, p_raise boolean) RETURNS boolean
LANGUAGE sql SECURITY DEFINER AS $$
	SELECT koguja_event_access(p_permission, e.id IS NOT NULL, coalesce(e.congregation_id, e.owner_congregation_id),
		e.congregation_id IS NULL, ARRAY[e.person_id], p_raise, 'baptism ' || p_id)
	FROM (SELECT NULL) x LEFT JOIN baptisms e ON e.id = p_id AND NOT e.deleted;
$$;

CREATE FUNCTION check_user_confirmation(p_permission integer, p_id integer, p_raise boolean) RETURNS boolean
LANGUAGE sql SECURITY DEFINER AS $$
	SELECT koguja_event_access(p_permission, e.id IS NOT NULL, coalesce(e.congregation_id, e.owner_congregation_id),
		e.congregation_id IS NULL, ARRAY[e.person_id], p_raise, 'confirmation ' || p_id)
	FROM (SELECT NULL) x LEFT JOIN confirmations e ON e.id = p_id AND NOT e.deleted;
$$;

CREATE FUNCTION check_user_wedding(p_permission integer, p_id integer, p_raise boolean) RETURNS boolean
LANGUAGE sql SECURITY DEFINER AS $$
	SELECT koguja_event_access(p_permission, e.id IS NOT NULL, coalesce(e.congregation_id, e.owner_congregation_id),
		e.congregation_id IS NULL, ARRAY[e.bride_id, e.groom_id], p_raise, 'wedding ' || p_id)
	FROM (SELECT NULL) x LEFT JOIN weddings e ON e.id = p_id AND NOT e.deleted;
$$;

CREATE FUNCTION check_user_funeral(p_permission integer, p_id integer, p_raise boolean) RETURNS boolean
LANGUAGE sql SECURITY DEFINER AS $$
	SELECT koguja_event_access(p_permission, e.id IS NOT NULL, coalesce(e.congregation_id, e.owner_congregation_id),
		e.congregation_id IS NULL, ARRAY[e.person_id], p_raise, 'funeral ' || p_id)
	FROM (SELECT NULL) x LEFT JOIN funerals e ON e.id = p_id AND NOT e.deleted;
$$;

-- Document numbers -----------------------------------------------------------------------------------------------------

-- Next free number of a congregation: the largest numeric doc_nr of the table + 1 (no number without a congregation).
-- Idempotent: it is called once to show the number and again inside create_*.
CREATE FUNCTION koguja_next_doc_nr(p_table regclass, p_congregation_id integer) RETURNS varchar
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
DECLARE
	n bigint;
BEGIN
	IF p_congregation_id IS NULL THEN
		RETURN NULL;
	END IF;
	EXECUTE format('SELECT max(doc_nr::numeric) FROM %s WHERE congregation_id = $1 AND doc_nr ~ ''^[0-9]{1,18}$''', p_table)
		INTO n USING p_congregation_id;
	RETURN (coalesce(n, 0) + 1)::varchar;
END $$;

CREATE FUNCTION get_next_baptism_doc_nr(p_congregation_id integer) RETURNS varchar
LANGUAGE sql STABLE SECURITY DEFINER AS $$ SELECT koguja_next_doc_nr('baptisms', p_congregation_id) $$;
CREATE FUNCTION get_next_confirmation_doc_nr(p_congregation_id integer) RETURNS varchar
LANGUAGE sql STABLE SECURITY DEFINER AS $$ SELECT koguja_next_doc_nr('confirmations', p_congregation_id) $$;
CREATE FUNCTION get_next_wedding_doc_nr(p_congregation_id integer) RETURNS varchar
LANGUAGE sql STABLE SECURITY DEFINER AS $$ SELECT koguja_next_doc_nr('weddings', p_congregation_id) $$;
CREATE FUNCTION get_next_funeral_doc_nr(p_congregation_id integer) RETURNS varchar
LANGUAGE sql STABLE SECURITY DEFINER AS $$ SELECT koguja_next_doc_nr('funerals', p_congregation_id) $$;

-- The number after p_doc_nr: its last digit group incremented (keeping leading zeros), or '1' appended.
CREATE FUNCTION get_next_doc_nr(p_doc_nr varchar) RETURNS varchar
LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE
		WHEN p_doc_nr IS NULL THEN NULL
		WHEN m IS NULL THEN p_doc_nr || '1'
		ELSE left(p_doc_nr, length(p_doc_nr) - length(m[2]) - length(m[3]))
			|| lpad((m[2]::numeric + 1)::text, length(m[2]), '0') || m[3]
	END
	FROM (SELECT regexp_match(p_doc_nr, '^(.*?)([0-9]+)([^0-9]*)$') m) x;
$$;

-- Views ----------------------------------------------------------------------------------------------------------------

CREATE VIEW v_my_baptisms AS
	SELECT b.id, b.modified_on, b.modified_by, b.congregation_id, coalesce(c.name, b.congregation_name) AS congregation_name,
		b.doc_nr, b.application_date, b.state, b.event_date, b.event_date_fuzzy_end, b.event_start, b.event_end,
		b.scriptural_passage, b.legitimation, b.officiant_id, b.location_id, b.comment, b.book, b.page, b.donation_id, b.person_id,
		coalesce(p.firstname, b.person_firstname) AS person_firstname, coalesce(p.lastname, b.person_lastname) AS person_lastname,
		coalesce(p.birthdate, b.person_birthdate) AS person_birthdate, coalesce(p.code, b.person_code) AS person_code,
		p.sex AS person_sex, b.is_godfather, b.modified_comment
	FROM baptisms b
	LEFT JOIN congregations c ON c.id = b.congregation_id
	LEFT JOIN persons p ON p.id = b.person_id
	WHERE NOT b.deleted AND (coalesce(b.congregation_id, b.owner_congregation_id) IN (SELECT id FROM v_my_congregations)
		OR b.person_id IN (SELECT person_id FROM v_my_person_ids));

CREATE VIEW v_my_baptisms_history AS
	SELECT h.id, h.baptism_id, h.modified_on, h.modified_by, h.congregation_id,
		coalesce(c.name, h.congregation_name) AS congregation_name, h.doc_nr, h.application_date, h.state, h.event_date,
		h.event_date_fuzzy_end, h.event_start, h.event_end, h.scriptural_passage, h.legitimation, h.officiant_id, h.location_id,
		h.comment, h.book, h.page, h.donation_id, h.person_id, h.person_firstname, h.person_lastname, h.person_birthdate,
		h.person_code, h.is_godfather, h.modified_comment, h.deleted
	FROM baptisms_history h
	LEFT JOIN congregations c ON c.id = h.congregation_id
	WHERE h.baptism_id IN (SELECT id FROM v_my_baptisms);

CREATE VIEW v_baptisms_godparents AS
	SELECT g.baptism_id, p.id, p.firstname, p.lastname, p.birthdate
	FROM baptism_godparents g
	JOIN persons p ON p.id = g.person_id
	WHERE g.baptism_id IN (SELECT id FROM v_my_baptisms);

CREATE VIEW v_my_confirmations AS
	SELECT f.id, f.modified_on, f.modified_by, f.congregation_id, coalesce(c.name, f.congregation_name) AS congregation_name,
		f.doc_nr, f.application_date, f.state, f.event_date, f.event_date_fuzzy_end, f.event_start, f.event_end,
		f.scriptural_passage, f.legitimation, f.officiant_id, f.location_id, f.comment, f.book, f.page, f.person_id,
		coalesce(p.firstname, f.person_firstname) AS person_firstname, coalesce(p.lastname, f.person_lastname) AS person_lastname,
		coalesce(p.birthdate, f.person_birthdate) AS person_birthdate, coalesce(p.code, f.person_code) AS person_code,
		p.sex AS person_sex, f.mark, f.modified_comment
	FROM confirmations f
	LEFT JOIN congregations c ON c.id = f.congregation_id
	LEFT JOIN persons p ON p.id = f.person_id
	WHERE NOT f.deleted AND (coalesce(f.congregation_id, f.owner_congregation_id) IN (SELECT id FROM v_my_congregations)
		OR f.person_id IN (SELECT person_id FROM v_my_person_ids));

CREATE VIEW v_my_confirmations_history AS
	SELECT h.id, h.confirmation_id, h.modified_on, h.modified_by, h.congregation_id,
		coalesce(c.name, h.congregation_name) AS congregation_name, h.doc_nr, h.application_date, h.state, h.event_date,
		h.event_date_fuzzy_end, h.event_start, h.event_end, h.scriptural_passage, h.legitimation, h.officiant_id, h.location_id,
		h.comment, h.book, h.page, h.person_id, h.person_firstname, h.person_lastname, h.person_birthdate, h.person_code, h.mark,
		h.modified_comment, h.deleted
	FROM confirmations_history h
	LEFT JOIN congregations c ON c.id = h.congregation_id
	WHERE h.confirmation_id IN (SELECT id FROM v_my_confirmations);

CREATE VIEW v_my_weddings AS
	SELECT w.id, w.modified_on, w.modified_by, w.congregation_id, coalesce(c.name, w.congregation_name) AS congregation_name,
		w.doc_nr, w.application_date, w.state, w.event_date, w.event_date_fuzzy_end, w.event_start, w.event_end,
		w.scriptural_passage, w.legitimation, w.officiant_id, w.location_id, w.comment, w.book, w.page, w.donation_id,
		w.bride_id, coalesce(b.firstname, w.bride_firstname) AS bride_firstname, coalesce(b.lastname, w.bride_lastname) AS bride_lastname,
		coalesce(b.birthdate, w.bride_birthdate) AS bride_birthdate, coalesce(b.code, w.bride_code) AS bride_code,
		w.bride_marital_status,
		w.groom_id, coalesce(g.firstname, w.groom_firstname) AS groom_firstname, coalesce(g.lastname, w.groom_lastname) AS groom_lastname,
		coalesce(g.birthdate, w.groom_birthdate) AS groom_birthdate, coalesce(g.code, w.groom_code) AS groom_code,
		w.groom_marital_status,
		w.new_congregation_id, w.marriage_registered, w.marriage_reg_date, w.marriage_reg_place, w.marriage_cert_no,
		w.marriage_convention_verified, w.modified_comment
	FROM weddings w
	LEFT JOIN congregations c ON c.id = w.congregation_id
	LEFT JOIN persons b ON b.id = w.bride_id
	LEFT JOIN persons g ON g.id = w.groom_id
	WHERE NOT w.deleted AND (coalesce(w.congregation_id, w.owner_congregation_id) IN (SELECT id FROM v_my_congregations)
		OR w.bride_id IN (SELECT person_id FROM v_my_person_ids) OR w.groom_id IN (SELECT person_id FROM v_my_person_ids));

CREATE VIEW v_my_weddings_history AS
	SELECT h.id, h.wedding_id, h.modified_on, h.modified_by, h.congregation_id,
		coalesce(c.name, h.congregation_name) AS congregation_name, h.doc_nr, h.application_date, h.state, h.event_date,
		h.event_date_fuzzy_end, h.event_start, h.event_end, h.scriptural_passage, h.legitimation, h.officiant_id, h.location_id,
		h.comment, h.book, h.page, h.donation_id, h.bride_id, h.bride_firstname, h.bride_lastname, h.bride_birthdate, h.bride_code,
		h.bride_marital_status, h.groom_id, h.groom_firstname, h.groom_lastname, h.groom_birthdate, h.groom_code,
		h.groom_marital_status, h.new_congregation_id, h.marriage_registered, h.marriage_reg_date, h.marriage_reg_place,
		h.marriage_cert_no, h.marriage_convention_verified, h.modified_comment, h.deleted
	FROM weddings_history h
	LEFT JOIN congregations c ON c.id = h.congregation_id
	WHERE h.wedding_id IN (SELECT id FROM v_my_weddings);

CREATE VIEW v_my_funerals AS
	SELECT f.id, f.modified_on, f.modified_by, f.congregation_id, coalesce(c.name, f.congregation_name) AS congregation_name,
		f.doc_nr, f.application_date, f.state, f.event_date, f.event_date_fuzzy_end, f.event_start, f.event_end,
		f.scriptural_passage, f.legitimation, f.officiant_id, f.location_id, f.comment, f.book, f.page, f.person_id,
		coalesce(p.firstname, f.person_firstname) AS person_firstname, coalesce(p.lastname, f.person_lastname) AS person_lastname,
		coalesce(p.birthdate, f.person_birthdate) AS person_birthdate, coalesce(p.code, f.person_code) AS person_code,
		p.sex AS person_sex, f.death_time, f.death_place, f.death_cert_no, f.death_reason, f.burial_permission, f.cremation_time,
		f.burial_time, f.grave_location, f.is_reburial, f.modified_comment
	FROM funerals f
	LEFT JOIN congregations c ON c.id = f.congregation_id
	LEFT JOIN persons p ON p.id = f.person_id
	WHERE NOT f.deleted AND (coalesce(f.congregation_id, f.owner_congregation_id) IN (SELECT id FROM v_my_congregations)
		OR f.person_id IN (SELECT person_id FROM v_my_person_ids));

CREATE VIEW v_my_funerals_history AS
	SELECT h.id, h.funeral_id, h.modified_on, h.modified_by, h.congregation_id,
		coalesce(c.name, h.congregation_name) AS congregation_name, h.doc_nr, h.application_date, h.state, h.event_date,
		h.event_date_fuzzy_end, h.event_start, h.event_end, h.scriptural_passage, h.legitimation, h.officiant_id, h.location_id,
		h.comment, h.book, h.page, h.person_id, h.person_firstname, h.person_lastname, h.person_birthdate, h.person_code,
		h.death_time, h.death_place, h.death_cert_no, h.death_reason, h.burial_permission, h.cremation_time, h.burial_time,
		h.grave_location, h.is_reburial, h.modified_comment, h.deleted
	FROM funerals_history h
	LEFT JOIN congregations c ON c.id = h.congregation_id
	WHERE h.funeral_id IN (SELECT id FROM v_my_funerals);

-- v_<type>s_participants: participant row id, the event, the person (names, death date) and the role
DO $$
DECLARE
	t text;
BEGIN
	FOREACH t IN ARRAY ARRAY['baptism', 'confirmation', 'wedding', 'funeral'] LOOP
		EXECUTE format('CREATE VIEW %1$I AS
			SELECT a.id, a.%2$I, a.person_id, a.role_id, p.firstname AS person_firstname, p.lastname AS person_lastname,
				p.deathdate AS person_deathdate, r.name AS role_name
			FROM %3$I a
			LEFT JOIN persons p ON p.id = a.person_id
			LEFT JOIN roles r ON r.id = a.role_id
			WHERE a.%2$I IN (SELECT id FROM %4$I)', 'v_' || t || 's_participants', t || '_id', t || '_participants', 'v_my_' || t || 's');
	END LOOP;
END $$;

-- The events of a person (type 0 baptism, 1 confirmation, 2 funeral, 3 wedding)
CREATE VIEW v_all_events AS
	SELECT id, state, 0 AS type, event_date, event_date_fuzzy_end, congregation_name, person_id FROM v_my_baptisms
	UNION ALL
	SELECT id, state, 1, event_date, event_date_fuzzy_end, congregation_name, person_id FROM v_my_confirmations
	UNION ALL
	SELECT id, state, 2, event_date, event_date_fuzzy_end, congregation_name, person_id FROM v_my_funerals
	UNION ALL
	SELECT id, state, 3, event_date, event_date_fuzzy_end, congregation_name, bride_id FROM v_my_weddings WHERE bride_id IS NOT NULL
	UNION ALL
	SELECT id, state, 3, event_date, event_date_fuzzy_end, congregation_name, groom_id FROM v_my_weddings WHERE groom_id IS NOT NULL;

-- Baptisms -------------------------------------------------------------------------------------------------------------

CREATE FUNCTION create_baptism(p_actor_cong integer, p_doc_nr text, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_is_godfather boolean, p_book text, p_page text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_event_create_access(coalesce(p_congregation_id, p_actor_cong), p_congregation_id IS NULL, ARRAY[p_person_id]);
	INSERT INTO baptisms (congregation_id, owner_congregation_id, congregation_name, doc_nr, application_date, state, event_date,
		event_date_fuzzy_end, event_start, event_end, scriptural_passage, legitimation, officiant_id, location_id, comment,
		person_id, person_firstname, person_lastname, person_birthdate, person_code, is_godfather, book, page)
	SELECT p_congregation_id, coalesce(p_congregation_id, p_actor_cong), p_congregation_name, p_doc_nr, p_application_date,
		p_state, p_event_date, p_event_date_fuzzy_end, p_event_start, p_event_end, p_scriptural_passage, p_legitimation,
		p_officiant_id, p_location_id, p_comment, p_person_id, p.firstname, p.lastname, p.birthdate, p.code, p_is_godfather,
		p_book, p_page
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_baptism(p_id integer, p_actor_cong integer, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_is_godfather boolean, p_book text, p_page text, p_modified_comment text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_baptism(1, p_id, true);
	UPDATE baptisms b SET congregation_id = p_congregation_id, congregation_name = p_congregation_name,
		doc_nr = coalesce(b.doc_nr, get_next_baptism_doc_nr(p_congregation_id)),
		application_date = p_application_date, state = p_state, event_date = p_event_date,
		event_date_fuzzy_end = p_event_date_fuzzy_end, event_start = p_event_start, event_end = p_event_end,
		scriptural_passage = p_scriptural_passage, legitimation = p_legitimation, officiant_id = p_officiant_id,
		location_id = p_location_id, comment = p_comment, person_id = p_person_id,
		person_firstname = coalesce(p.firstname, b.person_firstname), person_lastname = coalesce(p.lastname, b.person_lastname),
		person_birthdate = coalesce(p.birthdate, b.person_birthdate), person_code = coalesce(p.code, b.person_code),
		is_godfather = p_is_godfather, book = p_book, page = p_page, modified_comment = p_modified_comment
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	WHERE b.id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_baptism(p_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_baptism(3, p_id, true);
	UPDATE baptisms SET deleted = true WHERE id = p_id;
END $$;

CREATE FUNCTION add_baptism_godparent(p_baptism_id integer, p_person_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_baptism(1, p_baptism_id, true);
	INSERT INTO baptism_godparents (baptism_id, person_id) VALUES (p_baptism_id, p_person_id) ON CONFLICT DO NOTHING;
END $$;

CREATE FUNCTION remove_baptism_godparent(p_baptism_id integer, p_person_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_baptism(1, p_baptism_id, true);
	DELETE FROM baptism_godparents WHERE baptism_id = p_baptism_id AND person_id = p_person_id;
END $$;

-- Confirmations --------------------------------------------------------------------------------------------------------

CREATE FUNCTION create_confirmation(p_actor_cong integer, p_doc_nr text, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_mark text, p_book text, p_page text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_event_create_access(coalesce(p_congregation_id, p_actor_cong), p_congregation_id IS NULL, ARRAY[p_person_id]);
	INSERT INTO confirmations (congregation_id, owner_congregation_id, congregation_name, doc_nr, application_date, state,
		event_date, event_date_fuzzy_end, event_start, event_end, scriptural_passage, legitimation, officiant_id, location_id,
		comment, person_id, person_firstname, person_lastname, person_birthdate, person_code, mark, book, page)
	SELECT p_congregation_id, coalesce(p_congregation_id, p_actor_cong), p_congregation_name, p_doc_nr, p_application_date,
		p_state, p_event_date, p_event_date_fuzzy_end, p_event_start, p_event_end, p_scriptural_passage, p_legitimation,
		p_officiant_id, p_location_id, p_comment, p_person_id, p.firstname, p.lastname, p.birthdate, p.code, p_mark, p_book, p_page
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_confirmation(p_id integer, p_actor_cong integer, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_mark text, p_book text, p_page text, p_modified_comment text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_confirmation(1, p_id, true);
	UPDATE confirmations f SET congregation_id = p_congregation_id, congregation_name = p_congregation_name,
		doc_nr = coalesce(f.doc_nr, get_next_confirmation_doc_nr(p_congregation_id)),
		application_date = p_application_date, state = p_state, event_date = p_event_date,
		event_date_fuzzy_end = p_event_date_fuzzy_end, event_start = p_event_start, event_end = p_event_end,
		scriptural_passage = p_scriptural_passage, legitimation = p_legitimation, officiant_id = p_officiant_id,
		location_id = p_location_id, comment = p_comment, person_id = p_person_id,
		person_firstname = coalesce(p.firstname, f.person_firstname), person_lastname = coalesce(p.lastname, f.person_lastname),
		person_birthdate = coalesce(p.birthdate, f.person_birthdate), person_code = coalesce(p.code, f.person_code),
		mark = p_mark, book = p_book, page = p_page, modified_comment = p_modified_comment
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	WHERE f.id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_confirmation(p_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_confirmation(3, p_id, true);
	UPDATE confirmations SET deleted = true WHERE id = p_id;
END $$;

-- Weddings -------------------------------------------------------------------------------------------------------------

CREATE FUNCTION create_wedding(p_actor_cong integer, p_doc_nr text, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_bride_id integer, p_bride_marital_status integer, p_groom_id integer, p_groom_marital_status integer,
	p_new_congregation_id integer, p_marriage_registered boolean, p_marriage_reg_date date, p_marriage_reg_place text,
	p_marriage_cert_no text, p_marriage_convention_verified boolean, p_book text, p_page text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_event_create_access(coalesce(p_congregation_id, p_actor_cong), p_congregation_id IS NULL,
		ARRAY[p_bride_id, p_groom_id]);
	INSERT INTO weddings (congregation_id, owner_congregation_id, congregation_name, doc_nr, application_date, state, event_date,
		event_date_fuzzy_end, event_start, event_end, scriptural_passage, legitimation, officiant_id, location_id, comment,
		bride_id, bride_firstname, bride_lastname, bride_birthdate, bride_code, bride_marital_status,
		groom_id, groom_firstname, groom_lastname, groom_birthdate, groom_code, groom_marital_status,
		new_congregation_id, marriage_registered, marriage_reg_date, marriage_reg_place, marriage_cert_no,
		marriage_convention_verified, book, page)
	SELECT p_congregation_id, coalesce(p_congregation_id, p_actor_cong), p_congregation_name, p_doc_nr, p_application_date,
		p_state, p_event_date, p_event_date_fuzzy_end, p_event_start, p_event_end, p_scriptural_passage, p_legitimation,
		p_officiant_id, p_location_id, p_comment,
		p_bride_id, b.firstname, b.lastname, b.birthdate, b.code, p_bride_marital_status,
		p_groom_id, g.firstname, g.lastname, g.birthdate, g.code, p_groom_marital_status,
		p_new_congregation_id, p_marriage_registered, p_marriage_reg_date, p_marriage_reg_place, p_marriage_cert_no,
		p_marriage_convention_verified, p_book, p_page
	FROM (SELECT NULL) x LEFT JOIN persons b ON b.id = p_bride_id LEFT JOIN persons g ON g.id = p_groom_id
	RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_wedding(p_id integer, p_actor_cong integer, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_bride_id integer, p_bride_marital_status integer, p_groom_id integer, p_groom_marital_status integer,
	p_new_congregation_id integer, p_marriage_registered boolean, p_marriage_reg_date date, p_marriage_reg_place text,
	p_marriage_cert_no text, p_marriage_convention_verified boolean, p_book text, p_page text, p_modified_comment text)
	RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_wedding(1, p_id, true);
	UPDATE weddings w SET congregation_id = p_congregation_id, congregation_name = p_congregation_name,
		doc_nr = coalesce(w.doc_nr, get_next_wedding_doc_nr(p_congregation_id)),
		application_date = p_application_date, state = p_state, event_date = p_event_date,
		event_date_fuzzy_end = p_event_date_fuzzy_end, event_start = p_event_start, event_end = p_event_end,
		scriptural_passage = p_scriptural_passage, legitimation = p_legitimation, officiant_id = p_officiant_id,
		location_id = p_location_id, comment = p_comment,
		bride_id = p_bride_id, bride_firstname = coalesce(b.firstname, w.bride_firstname),
		bride_lastname = coalesce(b.lastname, w.bride_lastname), bride_birthdate = coalesce(b.birthdate, w.bride_birthdate),
		bride_code = coalesce(b.code, w.bride_code), bride_marital_status = p_bride_marital_status,
		groom_id = p_groom_id, groom_firstname = coalesce(g.firstname, w.groom_firstname),
		groom_lastname = coalesce(g.lastname, w.groom_lastname), groom_birthdate = coalesce(g.birthdate, w.groom_birthdate),
		groom_code = coalesce(g.code, w.groom_code), groom_marital_status = p_groom_marital_status,
		new_congregation_id = p_new_congregation_id, marriage_registered = p_marriage_registered,
		marriage_reg_date = p_marriage_reg_date, marriage_reg_place = p_marriage_reg_place, marriage_cert_no = p_marriage_cert_no,
		marriage_convention_verified = p_marriage_convention_verified, book = p_book, page = p_page,
		modified_comment = p_modified_comment
	FROM (SELECT NULL) x LEFT JOIN persons b ON b.id = p_bride_id LEFT JOIN persons g ON g.id = p_groom_id
	WHERE w.id = p_id;
	RETURN p_id;
END $$;

-- A wedding entered from the person edit dialog: one known party, the other given by name
CREATE FUNCTION create_person_wedding(p_actor_cong integer, p_congregation_id integer, p_congregation_name text, p_state integer,
	p_event_date date, p_bride_id integer, p_bride_firstname text, p_bride_lastname text, p_bride_birthdate date,
	p_bride_code text, p_groom_id integer, p_groom_firstname text, p_groom_lastname text, p_groom_birthdate date,
	p_groom_code text, p_marriage_registered boolean, p_marriage_convention_verified boolean) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_event_create_access(coalesce(p_congregation_id, p_actor_cong), p_congregation_id IS NULL,
		ARRAY[p_bride_id, p_groom_id]);
	INSERT INTO weddings (congregation_id, owner_congregation_id, congregation_name, doc_nr, state, event_date,
		bride_id, bride_firstname, bride_lastname, bride_birthdate, bride_code,
		groom_id, groom_firstname, groom_lastname, groom_birthdate, groom_code,
		marriage_registered, marriage_convention_verified)
	SELECT p_congregation_id, coalesce(p_congregation_id, p_actor_cong), p_congregation_name,
		get_next_wedding_doc_nr(p_congregation_id), p_state, p_event_date,
		p_bride_id, coalesce(p_bride_firstname, b.firstname), coalesce(p_bride_lastname, b.lastname),
		coalesce(p_bride_birthdate, b.birthdate), coalesce(p_bride_code, b.code),
		p_groom_id, coalesce(p_groom_firstname, g.firstname), coalesce(p_groom_lastname, g.lastname),
		coalesce(p_groom_birthdate, g.birthdate), coalesce(p_groom_code, g.code),
		p_marriage_registered, p_marriage_convention_verified
	FROM (SELECT NULL) x LEFT JOIN persons b ON b.id = p_bride_id LEFT JOIN persons g ON g.id = p_groom_id
	RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_person_wedding(p_id integer, p_congregation_id integer, p_congregation_name text, p_state integer,
	p_event_date date, p_bride_id integer, p_bride_firstname text, p_bride_lastname text, p_bride_birthdate date,
	p_bride_code text, p_groom_id integer, p_groom_firstname text, p_groom_lastname text, p_groom_birthdate date,
	p_groom_code text, p_marriage_registered boolean, p_marriage_convention_verified boolean) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_wedding(1, p_id, true);
	UPDATE weddings w SET congregation_id = p_congregation_id, congregation_name = p_congregation_name,
		doc_nr = coalesce(w.doc_nr, get_next_wedding_doc_nr(p_congregation_id)), state = p_state, event_date = p_event_date,
		bride_id = p_bride_id, bride_firstname = coalesce(p_bride_firstname, b.firstname),
		bride_lastname = coalesce(p_bride_lastname, b.lastname), bride_birthdate = coalesce(p_bride_birthdate, b.birthdate),
		bride_code = coalesce(p_bride_code, b.code),
		groom_id = p_groom_id, groom_firstname = coalesce(p_groom_firstname, g.firstname),
		groom_lastname = coalesce(p_groom_lastname, g.lastname), groom_birthdate = coalesce(p_groom_birthdate, g.birthdate),
		groom_code = coalesce(p_groom_code, g.code),
		marriage_registered = p_marriage_registered, marriage_convention_verified = p_marriage_convention_verified
	FROM (SELECT NULL) x LEFT JOIN persons b ON b.id = p_bride_id LEFT JOIN persons g ON g.id = p_groom_id
	WHERE w.id = p_id;
END $$;

CREATE FUNCTION delete_wedding(p_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_wedding(3, p_id, true);
	UPDATE weddings SET deleted = true WHERE id = p_id;
END $$;

-- Funerals -------------------------------------------------------------------------------------------------------------

CREATE FUNCTION create_funeral(p_actor_cong integer, p_doc_nr text, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_death_time date, p_death_place text, p_death_cert_no text, p_death_reason text,
	p_burial_permission boolean, p_cremation_time date, p_burial_time date, p_grave_location text, p_is_reburial boolean,
	p_book text, p_page text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_event_create_access(coalesce(p_congregation_id, p_actor_cong), p_congregation_id IS NULL, ARRAY[p_person_id]);
	INSERT INTO funerals (congregation_id, owner_congregation_id, congregation_name, doc_nr, application_date, state, event_date,
		event_date_fuzzy_end, event_start, event_end, scriptural_passage, legitimation, officiant_id, location_id, comment,
		person_id, person_firstname, person_lastname, person_birthdate, person_code, death_time, death_place, death_cert_no,
		death_reason, burial_permission, cremation_time, burial_time, grave_location, is_reburial, book, page)
	SELECT p_congregation_id, coalesce(p_congregation_id, p_actor_cong), p_congregation_name, p_doc_nr, p_application_date,
		p_state, p_event_date, p_event_date_fuzzy_end, p_event_start, p_event_end, p_scriptural_passage, p_legitimation,
		p_officiant_id, p_location_id, p_comment, p_person_id, p.firstname, p.lastname, p.birthdate, p.code, p_death_time,
		p_death_place, p_death_cert_no, p_death_reason, p_burial_permission, p_cremation_time, p_burial_time, p_grave_location,
		p_is_reburial, p_book, p_page
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_funeral(p_id integer, p_actor_cong integer, p_congregation_id integer, p_congregation_name text,
	p_application_date date, p_state integer, p_event_date date, p_event_date_fuzzy_end date, p_event_start time, p_event_end time,
	p_scriptural_passage text, p_legitimation text, p_officiant_id integer, p_location_id integer, p_comment text,
	p_person_id integer, p_death_time date, p_death_place text, p_death_cert_no text, p_death_reason text,
	p_burial_permission boolean, p_cremation_time date, p_burial_time date, p_grave_location text, p_is_reburial boolean,
	p_book text, p_page text, p_modified_comment text) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_funeral(1, p_id, true);
	UPDATE funerals f SET congregation_id = p_congregation_id, congregation_name = p_congregation_name,
		doc_nr = coalesce(f.doc_nr, get_next_funeral_doc_nr(p_congregation_id)),
		application_date = p_application_date, state = p_state, event_date = p_event_date,
		event_date_fuzzy_end = p_event_date_fuzzy_end, event_start = p_event_start, event_end = p_event_end,
		scriptural_passage = p_scriptural_passage, legitimation = p_legitimation, officiant_id = p_officiant_id,
		location_id = p_location_id, comment = p_comment, person_id = p_person_id,
		person_firstname = coalesce(p.firstname, f.person_firstname), person_lastname = coalesce(p.lastname, f.person_lastname),
		person_birthdate = coalesce(p.birthdate, f.person_birthdate), person_code = coalesce(p.code, f.person_code),
		death_time = p_death_time, death_place = p_death_place, death_cert_no = p_death_cert_no, death_reason = p_death_reason,
		burial_permission = p_burial_permission, cremation_time = p_cremation_time, burial_time = p_burial_time,
		grave_location = p_grave_location, is_reburial = p_is_reburial, book = p_book, page = p_page,
		modified_comment = p_modified_comment
	FROM (SELECT NULL) x LEFT JOIN persons p ON p.id = p_person_id
	WHERE f.id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_funeral(p_id integer, p_actor_cong integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_funeral(3, p_id, true);
	UPDATE funerals SET deleted = true WHERE id = p_id;
END $$;

-- Participants: create_<type>_participant(event, person, role, actor congregation) returns the row id,
-- modify_<type>_participant(id, event, person, role, actor congregation), delete_<type>_participant(id, event)
DO $$
DECLARE
	t text;
BEGIN
	FOREACH t IN ARRAY ARRAY['baptism', 'confirmation', 'wedding', 'funeral'] LOOP
		EXECUTE format($f$
			CREATE FUNCTION %1$I(p_event_id integer, p_person_id integer, p_role_id integer, p_actor_cong integer) RETURNS integer
			LANGUAGE plpgsql SECURITY DEFINER AS $b$
			DECLARE
				new_id integer;
			BEGIN
				PERFORM %4$I(1, p_event_id, true);
				INSERT INTO %5$I (%6$I, person_id, role_id) VALUES (p_event_id, p_person_id, p_role_id) RETURNING id INTO new_id;
				RETURN new_id;
			END $b$;
			CREATE FUNCTION %2$I(p_id integer, p_event_id integer, p_person_id integer, p_role_id integer, p_actor_cong integer)
				RETURNS void
			LANGUAGE plpgsql SECURITY DEFINER AS $b$
			BEGIN
				PERFORM %4$I(1, p_event_id, true);
				UPDATE %5$I SET person_id = p_person_id, role_id = p_role_id WHERE id = p_id AND %6$I = p_event_id;
			END $b$;
			CREATE FUNCTION %3$I(p_id integer, p_event_id integer) RETURNS void
			LANGUAGE plpgsql SECURITY DEFINER AS $b$
			BEGIN
				PERFORM %4$I(1, p_event_id, true);
				DELETE FROM %5$I WHERE id = p_id AND %6$I = p_event_id;
			END $b$;
			$f$, 'create_' || t || '_participant', 'modify_' || t || '_participant', 'delete_' || t || '_participant',
			'check_user_' || t, t || '_participants', t || '_id');
	END LOOP;
END $$;

-- Searches -------------------------------------------------------------------------------------------------------------

-- Common filters of f_search_baptism / _confirmation / _funeral / _wedding on one event row
CREATE FUNCTION koguja_event_matches(e_doc_nr text, e_congregation_id integer, e_state integer, e_event_date date,
	e_event_date_fuzzy_end date, e_application_date date, e_event_start time, e_location_id integer,
	p_doc_nr_from text, p_doc_nr_to text, p_congregation_id integer, p_state integer, p_state_except integer,
	p_event_date_from date, p_event_date_to date, p_app_date_from date, p_app_date_to date, p_time_from time, p_time_to time,
	p_location_id integer) RETURNS boolean
LANGUAGE sql IMMUTABLE AS $$
	SELECT (p_doc_nr_from IS NULL OR lpad(e_doc_nr, 20, '0') >= lpad(p_doc_nr_from, 20, '0'))
		AND (p_doc_nr_to IS NULL OR lpad(e_doc_nr, 20, '0') <= lpad(p_doc_nr_to, 20, '0'))
		AND (p_congregation_id IS NULL OR e_congregation_id = p_congregation_id)
		AND (p_state IS NULL OR e_state = p_state)
		AND (p_state_except IS NULL OR e_state IS DISTINCT FROM p_state_except)
		AND (p_event_date_from IS NULL OR coalesce(e_event_date_fuzzy_end, e_event_date) >= p_event_date_from)
		AND (p_event_date_to IS NULL OR e_event_date <= p_event_date_to)
		AND (p_app_date_from IS NULL OR e_application_date >= p_app_date_from)
		AND (p_app_date_to IS NULL OR e_application_date <= p_app_date_to)
		AND (p_time_from IS NULL OR e_event_start >= p_time_from)
		AND (p_time_to IS NULL OR e_event_start <= p_time_to)
		AND (p_location_id IS NULL OR e_location_id = p_location_id);
$$;

-- Subject filters: name patterns (LIKE, case-insensitive), birth date, age at the event, sex
CREATE FUNCTION koguja_subject_matches(p_lastname text, p_firstname text, p_birthdate date, p_sex integer, p_event_date date,
	p_lastname_pattern text, p_firstname_pattern text, p_birthdate_eq date, p_age_from integer, p_age_to integer,
	p_sex_eq integer) RETURNS boolean
LANGUAGE sql STABLE AS $$
	SELECT (p_lastname_pattern IS NULL OR coalesce(p_lastname, '') ILIKE p_lastname_pattern)
		AND (p_firstname_pattern IS NULL OR coalesce(p_firstname, '') ILIKE p_firstname_pattern)
		AND (p_birthdate_eq IS NULL OR p_birthdate = p_birthdate_eq)
		AND (p_age_from IS NULL OR date_part('year', age(coalesce(p_event_date, current_date), p_birthdate)) >= p_age_from)
		AND (p_age_to IS NULL OR date_part('year', age(coalesce(p_event_date, current_date), p_birthdate)) <= p_age_to)
		AND (p_sex_eq IS NULL OR p_sex = p_sex_eq);
$$;

-- A participant (or the officiant, or for baptisms a godparent) whose names match the patterns
CREATE FUNCTION koguja_participant_matches(p_type text, p_event_id integer, p_officiant_id integer, p_firstname_pattern text,
	p_lastname_pattern text) RETURNS boolean
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
DECLARE
	ok boolean;
BEGIN
	IF p_firstname_pattern IS NULL AND p_lastname_pattern IS NULL THEN
		RETURN true;
	END IF;
	EXECUTE format('SELECT EXISTS (SELECT 1 FROM persons p WHERE (p.id = $2 OR p.id IN (SELECT person_id FROM %I WHERE %I = $1)
			OR ($5 AND p.id IN (SELECT person_id FROM baptism_godparents WHERE baptism_id = $1)))
		AND ($3 IS NULL OR coalesce(p.firstname, '''') ILIKE $3) AND ($4 IS NULL OR coalesce(p.lastname, '''') ILIKE $4))',
		p_type || '_participants', p_type || '_id')
		INTO ok USING p_event_id, p_officiant_id, p_firstname_pattern, p_lastname_pattern, p_type = 'baptism';
	RETURN ok;
END $$;

CREATE FUNCTION f_search_baptism(p_doc_nr_from text, p_doc_nr_to text, p_congregation_id integer, p_state integer,
	p_state_except integer, p_event_date_from date, p_event_date_to date, p_app_date_from date, p_app_date_to date,
	p_time_from time, p_time_to time, p_location_id integer, p_lastname text, p_firstname text, p_birthdate date,
	p_age_from integer, p_age_to integer, p_sex integer, p_part_firstname text, p_part_lastname text)
	RETURNS TABLE (id integer, doc_nr text, state integer, event_date date, event_start time, event_end time, lastname text,
		firstname text, birthdate date)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT e.id, e.doc_nr, e.state, e.event_date, e.event_start, e.event_end, e.person_lastname, e.person_firstname,
		e.person_birthdate
	FROM v_my_baptisms e
	WHERE koguja_event_matches(e.doc_nr, e.congregation_id, e.state, e.event_date, e.event_date_fuzzy_end, e.application_date,
			e.event_start, e.location_id, p_doc_nr_from, p_doc_nr_to, p_congregation_id, p_state, p_state_except, p_event_date_from,
			p_event_date_to, p_app_date_from, p_app_date_to, p_time_from, p_time_to, p_location_id)
		AND koguja_subject_matches(e.person_lastname, e.person_firstname, e.person_birthdate, e.person_sex, e.event_date,
			p_lastname, p_firstname, p_birthdate, p_age_from, p_age_to, p_sex)
		AND koguja_participant_matches('baptism', e.id, e.officiant_id, p_part_firstname, p_part_lastname)
	ORDER BY e.event_date DESC, e.id;
$$;

CREATE FUNCTION f_search_confirmation(p_doc_nr_from text, p_doc_nr_to text, p_congregation_id integer, p_state integer,
	p_state_except integer, p_event_date_from date, p_event_date_to date, p_app_date_from date, p_app_date_to date,
	p_time_from time, p_time_to time, p_location_id integer, p_lastname text, p_firstname text, p_birthdate date,
	p_age_from integer, p_age_to integer, p_sex integer, p_part_firstname text, p_part_lastname text)
	RETURNS TABLE (id integer, doc_nr text, state integer, event_date date, event_start time, event_end time, lastname text,
		firstname text, birthdate date)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT e.id, e.doc_nr, e.state, e.event_date, e.event_start, e.event_end, e.person_lastname, e.person_firstname,
		e.person_birthdate
	FROM v_my_confirmations e
	WHERE koguja_event_matches(e.doc_nr, e.congregation_id, e.state, e.event_date, e.event_date_fuzzy_end, e.application_date,
			e.event_start, e.location_id, p_doc_nr_from, p_doc_nr_to, p_congregation_id, p_state, p_state_except, p_event_date_from,
			p_event_date_to, p_app_date_from, p_app_date_to, p_time_from, p_time_to, p_location_id)
		AND koguja_subject_matches(e.person_lastname, e.person_firstname, e.person_birthdate, e.person_sex, e.event_date,
			p_lastname, p_firstname, p_birthdate, p_age_from, p_age_to, p_sex)
		AND koguja_participant_matches('confirmation', e.id, e.officiant_id, p_part_firstname, p_part_lastname)
	ORDER BY e.event_date DESC, e.id;
$$;

CREATE FUNCTION f_search_funeral(p_doc_nr_from text, p_doc_nr_to text, p_congregation_id integer, p_state integer,
	p_state_except integer, p_event_date_from date, p_event_date_to date, p_app_date_from date, p_app_date_to date,
	p_time_from time, p_time_to time, p_location_id integer, p_lastname text, p_firstname text, p_birthdate date,
	p_age_from integer, p_age_to integer, p_sex integer, p_part_firstname text, p_part_lastname text)
	RETURNS TABLE (id integer, doc_nr text, state integer, event_date date, event_start time, event_end time, lastname text,
		firstname text, birthdate date)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT e.id, e.doc_nr, e.state, e.event_date, e.event_start, e.event_end, e.person_lastname, e.person_firstname,
		e.person_birthdate
	FROM v_my_funerals e
	WHERE koguja_event_matches(e.doc_nr, e.congregation_id, e.state, e.event_date, e.event_date_fuzzy_end, e.application_date,
			e.event_start, e.location_id, p_doc_nr_from, p_doc_nr_to, p_congregation_id, p_state, p_state_except, p_event_date_from,
			p_event_date_to, p_app_date_from, p_app_date_to, p_time_from, p_time_to, p_location_id)
		AND koguja_subject_matches(e.person_lastname, e.person_firstname, e.person_birthdate, e.person_sex, e.event_date,
			p_lastname, p_firstname, p_birthdate, p_age_from, p_age_to, p_sex)
		AND koguja_participant_matches('funeral', e.id, e.officiant_id, p_part_firstname, p_part_lastname)
	ORDER BY e.event_date DESC, e.id;
$$;

CREATE FUNCTION f_search_wedding(p_doc_nr_from text, p_doc_nr_to text, p_congregation_id integer, p_state integer,
	p_state_except integer, p_event_date_from date, p_event_date_to date, p_app_date_from date, p_app_date_to date,
	p_time_from time, p_time_to time, p_location_id integer, p_bride_lastname text, p_bride_firstname text,
	p_bride_birthdate date, p_groom_lastname text, p_groom_firstname text, p_groom_birthdate date, p_part_firstname text,
	p_part_lastname text)
	RETURNS TABLE (id integer, doc_nr text, state integer, event_date date, event_start time, event_end time,
		bride_lastname text, bride_firstname text, groom_lastname text, groom_firstname text)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT e.id, e.doc_nr, e.state, e.event_date, e.event_start, e.event_end, e.bride_lastname, e.bride_firstname,
		e.groom_lastname, e.groom_firstname
	FROM v_my_weddings e
	WHERE koguja_event_matches(e.doc_nr, e.congregation_id, e.state, e.event_date, e.event_date_fuzzy_end, e.application_date,
			e.event_start, e.location_id, p_doc_nr_from, p_doc_nr_to, p_congregation_id, p_state, p_state_except, p_event_date_from,
			p_event_date_to, p_app_date_from, p_app_date_to, p_time_from, p_time_to, p_location_id)
		AND koguja_subject_matches(e.bride_lastname, e.bride_firstname, e.bride_birthdate, NULL, e.event_date,
			p_bride_lastname, p_bride_firstname, p_bride_birthdate, NULL, NULL, NULL)
		AND koguja_subject_matches(e.groom_lastname, e.groom_firstname, e.groom_birthdate, NULL, e.event_date,
			p_groom_lastname, p_groom_firstname, p_groom_birthdate, NULL, NULL, NULL)
		AND koguja_participant_matches('wedding', e.id, e.officiant_id, p_part_firstname, p_part_lastname)
	ORDER BY e.event_date DESC, e.id;
$$;

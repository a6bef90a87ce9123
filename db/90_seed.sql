-- Reference data, the demo login, and the grants of the application group role koguja_user.
SET check_function_bodies = off;

INSERT INTO relationship_types (id, name, base_type) VALUES
	(1, 'Vanem', 0),
	(2, 'Abikaasa', 1),
	(3, 'Õde/vend', 2),
	(4, 'Ristivanem', 2);
ALTER SEQUENCE relationship_types_id_seq RESTART WITH 5;

INSERT INTO nationalities (name) VALUES ('eestlane'), ('venelane'), ('soomlane'), ('lätlane'), ('muu');
INSERT INTO religions (name) VALUES ('luterlane'), ('õigeusklik'), ('katoliiklane'), ('baptist'), ('muu'), ('usuta');
INSERT INTO citizenships (name) VALUES ('Eesti'), ('Soome'), ('Läti'), ('Venemaa'), ('määratlemata');
INSERT INTO roles (name) VALUES ('Ristivanem'), ('Tunnistaja'), ('Organist'), ('Juhataja'), ('Liige');
INSERT INTO group_names (name) VALUES ('Koor'), ('Leerirühm'), ('Pühapäevakool'), ('Nõukogu');
INSERT INTO attributes (rank, name) VALUES (1, 'Kodune'), (2, 'Vajab abi'), (3, 'Vabatahtlik');

-- demo: deanery, congregation, person and the superuser login demo/demo (admin of the congregation)
INSERT INTO deaneries (name) VALUES ('Demo praostkond');
INSERT INTO addresses (country, county, city, street, house, postcode)
	VALUES ('Eesti', 'Harjumaa', 'Tallinn', 'Kiriku', '1', '10130');
INSERT INTO congregations (name, deanery_id, location, email, address_id)
	VALUES ('Demo kogudus', currval('deaneries_id_seq'), 'Tallinn', 'demo@example.org', currval('addresses_id_seq'));
INSERT INTO locations (name, congregation_id) VALUES ('Demo kirik', currval('congregations_id_seq'));
INSERT INTO persons (firstname, lastname, sex) VALUES ('Demo', 'Kasutaja', 0);
INSERT INTO person_cong_access (person_id, congregation_id, permission)
	VALUES (currval('persons_id_seq'), currval('congregations_id_seq'), 2);
INSERT INTO person_congregations (person_id, congregation_id, start_date)
	VALUES (currval('persons_id_seq'), currval('congregations_id_seq'), current_date);
INSERT INTO users (username, person_id, access_level, congregation_id)
	VALUES ('demo', currval('persons_id_seq'), 1, currval('congregations_id_seq'));
INSERT INTO user_congregations (user_id, congregation_id, permission)
	VALUES (currval('users_id_seq'), currval('congregations_id_seq'), 2);

DO $$ BEGIN
	IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'demo') THEN
		ALTER ROLE demo LOGIN PASSWORD 'demo';
	ELSE
		CREATE ROLE demo LOGIN PASSWORD 'demo';
	END IF;
END $$;
GRANT koguja_user TO demo;

-- koguja_user: every view, every function
DO $$
DECLARE
	r record;
BEGIN
	FOR r IN SELECT c.relname FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace
			WHERE n.nspname = 'public' AND c.relkind = 'v' LOOP
		EXECUTE format('GRANT SELECT ON %I TO koguja_user', r.relname);
	END LOOP;
END $$;
REVOKE EXECUTE ON ALL FUNCTIONS IN SCHEMA public FROM PUBLIC;
GRANT EXECUTE ON ALL FUNCTIONS IN SCHEMA public TO koguja_user;
-- SECURITY DEFINER functions resolve names in public only (a login's temporary objects cannot stand in)
DO $$
DECLARE
	r record;
BEGIN
	FOR r IN SELECT p.oid::regprocedure AS f FROM pg_proc p JOIN pg_namespace n ON n.oid = p.pronamespace
			WHERE n.nspname = 'public' AND p.prosecdef LOOP
		EXECUTE format('ALTER FUNCTION %s SET search_path = public, pg_temp', r.f);
	END LOOP;
END $$;

-- Koguja core schema: users and access, congregations, persons, addresses, relationships, groups, reference data.
-- Conventions for all db/*.sql files:
--  * every application login is its own PostgreSQL role, member of the group role koguja_user;
--    the login is session_user (functions are SECURITY DEFINER, so current_user inside them is the owner);
--  * koguja_user reads views only; 90_seed.sql grants it SELECT on every view and EXECUTE on every function of schema public;
--  * entity tables have id serial, modified_on / modified_by kept by the trigger function koguja_touch(), deleted where soft-deleted.
SET check_function_bodies = off;

DO $$ BEGIN
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'koguja_user') THEN
		CREATE ROLE koguja_user NOLOGIN;
	END IF;
END $$;
REVOKE ALL ON SCHEMA public FROM PUBLIC;
GRANT USAGE ON SCHEMA public TO koguja_user;

CREATE FUNCTION koguja_touch() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
	NEW.modified_on := clock_timestamp();
	NEW.modified_by := session_user;
	RETURN NEW;
END $$;

-- Organisation ---------------------------------------------------------------------------------------------------------

CREATE TABLE deaneries (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE addresses (
	id serial PRIMARY KEY,
	country text,
	county text,
	city text,
	street text,
	house text,
	postcode text,
	phone text,
	comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE congregations (
	id serial PRIMARY KEY,
	name text NOT NULL,
	deanery_id integer REFERENCES deaneries,
	location text,
	email text,
	address_id integer REFERENCES addresses,
	automailer_enabled boolean NOT NULL DEFAULT false,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE locations (
	id serial PRIMARY KEY,
	name text NOT NULL,
	congregation_id integer REFERENCES congregations,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

-- Reference data -------------------------------------------------------------------------------------------------------

CREATE TABLE nationalities (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE religions (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE citizenships (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE attributes (
	id serial PRIMARY KEY,
	rank integer,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE relationship_types (
	id serial PRIMARY KEY,
	name text NOT NULL,
	base_type integer NOT NULL DEFAULT 2, -- 0 parent, 1 spouse, 2 custom
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE roles (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

-- Persons --------------------------------------------------------------------------------------------------------------

CREATE TABLE persons (
	id serial PRIMARY KEY,
	firstname text,
	lastname text,
	maiden_name text,
	code text,
	sex integer, -- 0 male, 1 female
	birthplace text,
	birthdate date,
	birthdate_fuzzy_end date,
	deathdate date,
	deathdate_fuzzy_end date,
	membercard text,
	marital_status integer, -- 0 single, 1 married, 2 divorced, 3 widow(er), 4 common-law
	profession text,
	"e-mail" text,
	link text,
	phone text,
	nationality_id integer REFERENCES nationalities,
	religion_id integer REFERENCES religions,
	citizenship_id integer REFERENCES citizenships,
	comment text,
	book text,
	page text,
	modified_comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);
CREATE INDEX persons_names ON persons (lower(lastname), lower(firstname));
CREATE INDEX persons_code ON persons (code);

-- one row per saved version of a person (written by the trigger persons_history)
CREATE TABLE persons_history (
	id serial PRIMARY KEY,
	person_id integer NOT NULL REFERENCES persons,
	firstname text,
	lastname text,
	maiden_name text,
	code text,
	sex integer,
	birthplace text,
	birthdate date,
	birthdate_fuzzy_end date,
	deathdate date,
	deathdate_fuzzy_end date,
	membercard text,
	marital_status integer,
	profession text,
	"e-mail" text,
	link text,
	phone text,
	nationality_id integer,
	religion_id integer,
	citizenship_id integer,
	comment text,
	book text,
	page text,
	modified_comment text,
	modified_on timestamp,
	modified_by text,
	deleted boolean
);
CREATE INDEX persons_history_person ON persons_history (person_id);

-- membership: the open row (end_date NULL) is the current congregation
CREATE TABLE person_congregations (
	id serial PRIMARY KEY,
	person_id integer NOT NULL REFERENCES persons,
	congregation_id integer NOT NULL REFERENCES congregations,
	start_date date,
	end_date date,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);
CREATE INDEX person_congregations_person ON person_congregations (person_id);

-- which congregations may see (0) / write (1) / administer (2) a person record
CREATE TABLE person_cong_access (
	person_id integer NOT NULL REFERENCES persons,
	congregation_id integer NOT NULL REFERENCES congregations,
	permission integer NOT NULL,
	PRIMARY KEY (person_id, congregation_id)
);

-- the years in which a person was a fully qualified member (kept by update_fully_qualified())
CREATE TABLE person_fully_qualified (
	person_id integer NOT NULL REFERENCES persons,
	year integer NOT NULL,
	PRIMARY KEY (person_id, year)
);

CREATE TABLE person_attributes (
	person_id integer NOT NULL REFERENCES persons,
	attribute_id integer NOT NULL REFERENCES attributes,
	congregation_id integer REFERENCES congregations,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	PRIMARY KEY (person_id, attribute_id)
);

-- for parents person1 = parent, person2 = child; end_date set = ended (kept as history)
CREATE TABLE relationships (
	id serial PRIMARY KEY,
	person1_id integer NOT NULL REFERENCES persons,
	person2_id integer NOT NULL REFERENCES persons,
	type_id integer NOT NULL REFERENCES relationship_types,
	start_date date,
	end_date date,
	comment text,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);
CREATE INDEX relationships_person1 ON relationships (person1_id);
CREATE INDEX relationships_person2 ON relationships (person2_id);

CREATE TABLE person_addresses (
	id serial PRIMARY KEY,
	person_id integer NOT NULL REFERENCES persons,
	address_id integer NOT NULL REFERENCES addresses,
	valid_from date,
	valid_to date,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);
CREATE INDEX person_addresses_person ON person_addresses (person_id);
CREATE INDEX person_addresses_address ON person_addresses (address_id);

-- Groups ---------------------------------------------------------------------------------------------------------------

CREATE TABLE group_names (
	id serial PRIMARY KEY,
	name text NOT NULL,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);

CREATE TABLE groups (
	id serial PRIMARY KEY,
	name text NOT NULL,
	name_id integer REFERENCES group_names,
	congregation_id integer NOT NULL REFERENCES congregations,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);

-- membership history: the open row (end_date NULL) is the current membership
CREATE TABLE group_members (
	id serial PRIMARY KEY,
	group_id integer NOT NULL REFERENCES groups,
	person_id integer NOT NULL REFERENCES persons,
	role_id integer REFERENCES roles,
	start_date date,
	end_date date,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user
);
CREATE INDEX group_members_person ON group_members (person_id);

-- Users ----------------------------------------------------------------------------------------------------------------

CREATE TABLE users (
	id serial PRIMARY KEY,
	username text NOT NULL UNIQUE, -- = PostgreSQL login role
	person_id integer REFERENCES persons,
	access_level integer NOT NULL DEFAULT 0, -- 0 normal user, 1 superuser
	congregation_id integer REFERENCES congregations,
	modified_on timestamp DEFAULT now(),
	modified_by text DEFAULT session_user,
	deleted boolean NOT NULL DEFAULT false
);

-- permission 0 read, 1 write, 2 admin
CREATE TABLE user_congregations (
	user_id integer NOT NULL REFERENCES users,
	congregation_id integer NOT NULL REFERENCES congregations,
	permission integer NOT NULL,
	PRIMARY KEY (user_id, congregation_id)
);

DO $$
DECLARE
	t text;
BEGIN
	FOREACH t IN ARRAY ARRAY['deaneries', 'addresses', 'congregations', 'locations', 'nationalities', 'religions', 'citizenships',
		'attributes', 'relationship_types', 'roles', 'persons', 'person_congregations', 'person_attributes', 'relationships',
		'person_addresses', 'group_names', 'groups', 'group_members', 'users'] LOOP
		EXECUTE format('CREATE TRIGGER %I BEFORE UPDATE ON %I FOR EACH ROW EXECUTE FUNCTION koguja_touch()', t || '_touch', t);
	END LOOP;
END $$;

CREATE FUNCTION persons_history_trigger() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
	INSERT INTO persons_history (person_id, firstname, lastname, maiden_name, code, sex, birthplace, birthdate, birthdate_fuzzy_end,
		deathdate, deathdate_fuzzy_end, membercard, marital_status, profession, "e-mail", link, phone, nationality_id, religion_id,
		citizenship_id, comment, book, page, modified_comment, modified_on, modified_by, deleted)
	VALUES (NEW.id, NEW.firstname, NEW.lastname, NEW.maiden_name, NEW.code, NEW.sex, NEW.birthplace, NEW.birthdate,
		NEW.birthdate_fuzzy_end, NEW.deathdate, NEW.deathdate_fuzzy_end, NEW.membercard, NEW.marital_status, NEW.profession,
		NEW."e-mail", NEW.link, NEW.phone, NEW.nationality_id, NEW.religion_id, NEW.citizenship_id, NEW.comment, NEW.book,
		NEW.page, NEW.modified_comment, NEW.modified_on, NEW.modified_by, NEW.deleted);
	RETURN NULL;
END $$;
CREATE TRIGGER persons_history AFTER INSERT OR UPDATE ON persons FOR EACH ROW EXECUTE FUNCTION persons_history_trigger();

-- Access helpers -------------------------------------------------------------------------------------------------------
-- Java permission codes (IDbUtil.Permission): read 0, write 1, admin 2, delete 3 (delete needs write).
-- Stored permissions (user_congregations, person_cong_access): read 0, write 1, admin 2.

-- users.id of the logged-in role
CREATE FUNCTION koguja_uid() RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT id FROM users WHERE username = session_user AND NOT deleted
$$;

CREATE FUNCTION koguja_required(p_code integer) RETURNS integer LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE p_code WHEN 3 THEN 1 ELSE p_code END
$$;

CREATE FUNCTION koguja_denied(p_raise boolean, p_what text) RETURNS boolean LANGUAGE plpgsql AS $$
BEGIN
	IF p_raise THEN
		RAISE EXCEPTION 'Access denied: %', p_what USING ERRCODE = 'insufficient_privilege';
	END IF;
	RETURN false;
END $$;

-- the logged-in user's permission in a congregation (NULL = none)
CREATE FUNCTION koguja_cong_permission(p_congregation_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT permission FROM user_congregations WHERE user_id = koguja_uid() AND congregation_id = p_congregation_id
$$;

-- the logged-in user's permission on a person: the best over congregations of min(user's, person's permission there)
CREATE FUNCTION koguja_person_permission(p_person_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT max(least(uc.permission, pca.permission))
	FROM person_cong_access pca
	JOIN user_congregations uc ON uc.congregation_id = pca.congregation_id AND uc.user_id = koguja_uid()
	WHERE pca.person_id = p_person_id
$$;

CREATE FUNCTION is_superuser() RETURNS boolean LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT coalesce((SELECT access_level = 1 FROM users WHERE username = session_user AND NOT deleted), false)
$$;

CREATE FUNCTION koguja_require_superuser() RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT is_superuser() THEN
		PERFORM koguja_denied(true, 'superuser only');
	END IF;
END $$;

CREATE FUNCTION check_user_cong(p_permission integer, p_congregation_id integer, p_raise boolean) RETURNS boolean
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
BEGIN
	IF coalesce(koguja_cong_permission(p_congregation_id) >= koguja_required(p_permission), false) THEN
		RETURN true;
	END IF;
	RETURN koguja_denied(p_raise, 'congregation ' || coalesce(p_congregation_id::text, '(none)'));
END $$;

CREATE FUNCTION check_user_person(p_permission integer, p_person_id integer, p_raise boolean) RETURNS boolean
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
BEGIN
	IF coalesce(koguja_person_permission(p_person_id) >= koguja_required(p_permission), false) THEN
		RETURN true;
	END IF;
	RETURN koguja_denied(p_raise, 'person ' || coalesce(p_person_id::text, '(none)'));
END $$;

-- persons the logged-in user may read
CREATE VIEW v_my_person_ids AS
	SELECT DISTINCT pca.person_id
	FROM person_cong_access pca
	JOIN user_congregations uc ON uc.congregation_id = pca.congregation_id
	WHERE uc.user_id = koguja_uid();

-- Login / session ------------------------------------------------------------------------------------------------------

CREATE VIEW v_current_user AS
	SELECT id, modified_on, modified_by, username, person_id, access_level, congregation_id
	FROM users
	WHERE username = session_user AND NOT deleted;

CREATE VIEW v_congregations AS
	SELECT id, modified_on, modified_by, name, deanery_id, location, email, address_id
	FROM congregations;

CREATE VIEW v_my_congregations AS
	SELECT c.id, c.modified_on, c.modified_by, c.name, c.deanery_id, c.location, c.email, c.address_id,
		true AS read_access, uc.permission >= 1 AS write_access, uc.permission >= 2 AS admin_access
	FROM congregations c
	JOIN user_congregations uc ON uc.congregation_id = c.id
	JOIN users u ON u.id = uc.user_id
	WHERE u.username = session_user AND NOT u.deleted
	ORDER BY c.id IS DISTINCT FROM u.congregation_id, c.name, c.id;

-- recomputes person_fully_qualified for this and last year from membership (mbs) donations (tables of 30_donations.sql)
CREATE FUNCTION update_fully_qualified() RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	this_year integer := extract(year FROM current_date);
BEGIN
	LOCK TABLE person_fully_qualified IN EXCLUSIVE MODE;
	DELETE FROM person_fully_qualified WHERE year IN (this_year - 1, this_year);
	INSERT INTO person_fully_qualified (person_id, year)
		SELECT DISTINCT d.person_id, extract(year FROM d.donation_date)::integer
		FROM donations d
		JOIN donation_types t ON t.id = d.type_id
		WHERE t.is_mbs_donation AND NOT d.deleted AND d.person_id IS NOT NULL
			AND d.donation_date >= make_date(this_year - 1, 1, 1) AND d.donation_date < make_date(this_year + 1, 1, 1);
END $$;

-- Congregations and deaneries ------------------------------------------------------------------------------------------

CREATE VIEW v_deaneries AS
	SELECT id, modified_on, modified_by, name FROM deaneries;

CREATE FUNCTION create_congregation(p_name text, p_deanery_id integer, p_location text, p_email text, p_address_id integer)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_require_superuser();
	INSERT INTO congregations (name, deanery_id, location, email, address_id)
		VALUES (p_name, p_deanery_id, p_location, p_email, p_address_id) RETURNING id INTO new_id;
	INSERT INTO user_congregations (user_id, congregation_id, permission) VALUES (koguja_uid(), new_id, 2);
	RETURN new_id;
END $$;

CREATE FUNCTION modify_congregation(p_id integer, p_name text, p_location text, p_email text, p_address_id integer,
	p_automailer_enabled boolean) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	IF NOT is_superuser() THEN
		PERFORM check_user_cong(2, p_id, true);
	END IF;
	UPDATE congregations SET name = p_name, location = p_location, email = p_email, address_id = p_address_id,
		automailer_enabled = coalesce(p_automailer_enabled, false)
	WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_congregation(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	DELETE FROM user_congregations WHERE congregation_id = p_id;
	DELETE FROM person_cong_access WHERE congregation_id = p_id;
	DELETE FROM congregations WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION create_deanery(p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_require_superuser();
	INSERT INTO deaneries (name) VALUES (p_name) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_deanery(p_id integer, p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	UPDATE deaneries SET name = p_name WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_deanery(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	DELETE FROM deaneries WHERE id = p_id;
	RETURN p_id;
END $$;

-- Users ----------------------------------------------------------------------------------------------------------------

-- congregations the logged-in user administers (all for a superuser)
CREATE VIEW v_my_admin_congregation_ids AS
	SELECT c.id AS congregation_id
	FROM congregations c
	WHERE is_superuser() OR koguja_cong_permission(c.id) = 2;

CREATE VIEW v_my_users AS
	SELECT u.id, u.modified_on, u.modified_by, u.username, u.person_id, u.access_level, u.congregation_id,
		(is_superuser() OR u.congregation_id IN (SELECT congregation_id FROM v_my_admin_congregation_ids)
			OR EXISTS (SELECT 1 FROM user_congregations x
				WHERE x.user_id = u.id AND x.congregation_id IN (SELECT congregation_id FROM v_my_admin_congregation_ids)))
			AS admin_access
	FROM users u
	WHERE NOT u.deleted
		AND (is_superuser() OR u.username = session_user
			OR u.congregation_id IN (SELECT congregation_id FROM user_congregations WHERE user_id = koguja_uid())
			OR EXISTS (SELECT 1 FROM user_congregations x JOIN user_congregations m ON m.congregation_id = x.congregation_id
				WHERE x.user_id = u.id AND m.user_id = koguja_uid()));

CREATE VIEW v_user_cong_admin_access AS
	SELECT c.id AS congregation_id, c.name AS congregation_name, u.id AS user_id,
		uc.permission IS NOT NULL AS read_access,
		coalesce(uc.permission >= 1, false) AS write_access,
		coalesce(uc.permission >= 2, false) AS admin_access
	FROM congregations c
	CROSS JOIN users u
	LEFT JOIN user_congregations uc ON uc.congregation_id = c.id AND uc.user_id = u.id
	WHERE c.id IN (SELECT congregation_id FROM v_my_admin_congregation_ids) AND NOT u.deleted;

-- persons who are users of a congregation (officiants)
CREATE VIEW v_cong_users_persons AS
	SELECT DISTINCT p.id, p.firstname, p.lastname, p.birthdate, uc.congregation_id
	FROM users u
	JOIN persons p ON p.id = u.person_id AND NOT p.deleted
	JOIN user_congregations uc ON uc.user_id = u.id
	WHERE NOT u.deleted;

CREATE FUNCTION koguja_require_user_admin(p_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	IF NOT is_superuser() THEN
		PERFORM check_user_cong(2, p_congregation_id, true);
	END IF;
END $$;

CREATE FUNCTION create_user(p_congregation_id integer, p_person_id integer, p_username text, p_is_superuser boolean,
	p_password text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	name text := lower(trim(p_username));
	old users%ROWTYPE;
	new_id integer;
BEGIN
	PERFORM koguja_require_user_admin(p_congregation_id);
	IF p_is_superuser THEN
		PERFORM koguja_require_superuser();
	END IF;
	IF coalesce(name, '') = '' OR coalesce(p_password, '') = '' THEN
		RAISE EXCEPTION 'User name and password are required';
	END IF;
	SELECT * INTO old FROM users WHERE username = name;
	IF old.id IS NOT NULL AND NOT old.deleted THEN
		RAISE EXCEPTION 'User % already exists', name USING ERRCODE = 'unique_violation';
	END IF;
	IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = name) THEN
		-- only a former Koguja login may be taken over
		IF NOT pg_has_role(name, 'koguja_user', 'MEMBER') OR EXISTS (SELECT 1 FROM pg_roles WHERE rolname = name AND rolsuper) THEN
			RAISE EXCEPTION 'User name % is not available', name;
		END IF;
		EXECUTE format('ALTER ROLE %I LOGIN PASSWORD %L', name, p_password);
	ELSE
		EXECUTE format('CREATE ROLE %I LOGIN PASSWORD %L IN ROLE koguja_user', name, p_password);
	END IF;
	IF old.id IS NOT NULL THEN
		UPDATE users SET deleted = false, person_id = p_person_id, congregation_id = p_congregation_id,
			access_level = CASE WHEN p_is_superuser THEN 1 ELSE 0 END
		WHERE id = old.id RETURNING id INTO new_id;
	ELSE
		INSERT INTO users (username, person_id, access_level, congregation_id)
			VALUES (name, p_person_id, CASE WHEN p_is_superuser THEN 1 ELSE 0 END, p_congregation_id) RETURNING id INTO new_id;
	END IF;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_user(p_id integer, p_password text, p_congregation_id integer, p_person_id integer,
	p_is_superuser boolean) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	u users%ROWTYPE;
BEGIN
	SELECT * INTO u FROM users WHERE id = p_id AND NOT deleted;
	IF u.id IS NULL THEN
		RAISE EXCEPTION 'User % not found', p_id;
	END IF;
	IF u.username <> session_user THEN
		PERFORM koguja_require_user_admin(u.congregation_id);
	END IF;
	IF coalesce(p_is_superuser, false) <> (u.access_level = 1) THEN
		PERFORM koguja_require_superuser();
	END IF;
	IF p_congregation_id IS DISTINCT FROM u.congregation_id THEN
		PERFORM koguja_require_user_admin(p_congregation_id);
	END IF;
	IF coalesce(p_password, '') <> '' THEN
		EXECUTE format('ALTER ROLE %I PASSWORD %L', u.username, p_password);
	END IF;
	UPDATE users SET congregation_id = p_congregation_id, person_id = p_person_id,
		access_level = CASE WHEN p_is_superuser THEN 1 ELSE 0 END
	WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_user(p_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	u users%ROWTYPE;
BEGIN
	SELECT * INTO u FROM users WHERE id = p_id AND NOT deleted;
	IF u.id IS NULL THEN
		RETURN;
	END IF;
	PERFORM koguja_require_user_admin(u.congregation_id);
	DELETE FROM user_congregations WHERE user_id = p_id;
	UPDATE users SET deleted = true WHERE id = p_id;
	EXECUTE format('ALTER ROLE %I NOLOGIN', u.username);
END $$;

CREATE FUNCTION set_user_cong(p_user_id integer, p_congregation_id integer, p_permission integer)
RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_user_admin(p_congregation_id);
	IF p_permission IS NULL THEN
		DELETE FROM user_congregations WHERE user_id = p_user_id AND congregation_id = p_congregation_id;
	ELSE
		INSERT INTO user_congregations (user_id, congregation_id, permission) VALUES (p_user_id, p_congregation_id, p_permission)
			ON CONFLICT (user_id, congregation_id) DO UPDATE SET permission = EXCLUDED.permission;
	END IF;
END $$;

-- Reference data -------------------------------------------------------------------------------------------------------

CREATE VIEW v_nationalities AS SELECT id, modified_on, modified_by, name FROM nationalities;
CREATE VIEW v_religions AS SELECT id, modified_on, modified_by, name FROM religions;
CREATE VIEW v_citizenships AS SELECT id, modified_on, modified_by, name FROM citizenships;
CREATE VIEW v_relationship_types AS SELECT id, modified_on, modified_by, name, base_type FROM relationship_types;
CREATE VIEW v_attributes AS SELECT id, modified_on, modified_by, rank, name FROM attributes;
CREATE VIEW v_roles AS SELECT id, modified_on, modified_by, name FROM roles;
CREATE VIEW v_locations AS SELECT id, modified_on, modified_by, name, congregation_id FROM locations;

CREATE FUNCTION create_attribute(p_rank integer, p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_require_superuser();
	INSERT INTO attributes (rank, name) VALUES (p_rank, p_name) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_attribute(p_id integer, p_rank integer, p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	UPDATE attributes SET rank = p_rank, name = p_name WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_attribute(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	DELETE FROM person_attributes WHERE attribute_id = p_id;
	DELETE FROM attributes WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION create_role(p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_require_superuser();
	INSERT INTO roles (name) VALUES (p_name) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_role(p_id integer, p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	UPDATE roles SET name = p_name WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_role(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	DELETE FROM roles WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION create_location(p_actor_congregation_id integer, p_congregation_id integer, p_name text)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	INSERT INTO locations (name, congregation_id) VALUES (p_name, p_congregation_id) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_location(p_id integer, p_name text, p_congregation_id integer)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, (SELECT congregation_id FROM locations WHERE id = p_id), true);
	PERFORM check_user_cong(1, p_congregation_id, true);
	UPDATE locations SET name = p_name, congregation_id = p_congregation_id WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_location(p_id integer, p_actor_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, (SELECT congregation_id FROM locations WHERE id = p_id), true);
	DELETE FROM locations WHERE id = p_id;
END $$;

-- Groups, group names --------------------------------------------------------------------------------------------------

CREATE VIEW v_group_names AS SELECT id, modified_on, modified_by, name FROM group_names;

CREATE VIEW v_groups AS
	SELECT id, modified_on, modified_by, name, name_id, congregation_id FROM groups WHERE NOT deleted;

-- every group of the user's congregations for every person, is_member = open membership
CREATE VIEW v_person_active_groups AS
	SELECT g.id AS group_id, g.name AS group_name, g.congregation_id AS group_cong_id, p.id AS person_id,
		m.id IS NOT NULL AS is_member, m.role_id
	FROM persons p
	CROSS JOIN groups g
	LEFT JOIN group_members m ON m.group_id = g.id AND m.person_id = p.id AND m.end_date IS NULL
	WHERE NOT g.deleted AND koguja_cong_permission(g.congregation_id) IS NOT NULL;

-- the person's open memberships
CREATE VIEW v_active_groups_roles AS
	SELECT g.id AS group_id, g.name AS group_name, g.congregation_id AS group_cong_id, m.person_id,
		true AS is_member, m.role_id, r.name AS role_name
	FROM group_members m
	JOIN groups g ON g.id = m.group_id AND NOT g.deleted
	LEFT JOIN roles r ON r.id = m.role_id
	WHERE m.end_date IS NULL AND koguja_cong_permission(g.congregation_id) IS NOT NULL;

CREATE FUNCTION create_group(p_name text, p_name_id integer, p_congregation_id integer)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	INSERT INTO groups (name, name_id, congregation_id) VALUES (p_name, p_name_id, p_congregation_id) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_group(p_id integer, p_name text, p_name_id integer, p_congregation_id integer)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, (SELECT congregation_id FROM groups WHERE id = p_id), true);
	PERFORM check_user_cong(1, p_congregation_id, true);
	UPDATE groups SET name = p_name, name_id = p_name_id, congregation_id = p_congregation_id WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_group(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(3, (SELECT congregation_id FROM groups WHERE id = p_id), true);
	UPDATE group_members SET end_date = current_date WHERE group_id = p_id AND end_date IS NULL;
	UPDATE groups SET deleted = true, name_id = NULL WHERE id = p_id; -- frees the group name for deletion
	RETURN p_id;
END $$;

-- joins (is_member true, keeps the open membership and sets its role) or leaves (false) a group
CREATE FUNCTION set_person_group(p_is_member boolean, p_person_id integer, p_group_id integer, p_role_id integer)
RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, (SELECT congregation_id FROM groups WHERE id = p_group_id), true);
	IF p_is_member THEN
		UPDATE group_members SET role_id = p_role_id
		WHERE group_id = p_group_id AND person_id = p_person_id AND end_date IS NULL AND role_id IS DISTINCT FROM p_role_id;
		IF NOT EXISTS (SELECT 1 FROM group_members WHERE group_id = p_group_id AND person_id = p_person_id AND end_date IS NULL) THEN
			INSERT INTO group_members (group_id, person_id, role_id, start_date) VALUES (p_group_id, p_person_id, p_role_id, current_date);
		END IF;
	ELSE
		UPDATE group_members SET end_date = current_date
		WHERE group_id = p_group_id AND person_id = p_person_id AND end_date IS NULL;
	END IF;
END $$;

CREATE FUNCTION get_cong_usable_group_names(p_congregation_id integer) RETURNS TABLE (id integer, name text)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT n.id, n.name FROM group_names n
	WHERE NOT EXISTS (SELECT 1 FROM groups g WHERE g.name_id = n.id AND g.congregation_id = p_congregation_id AND NOT g.deleted)
	ORDER BY n.name
$$;

CREATE FUNCTION create_group_name(p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM koguja_require_superuser();
	INSERT INTO group_names (name) VALUES (p_name) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_group_name(p_id integer, p_name text) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	UPDATE group_names SET name = p_name WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_group_name(p_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM koguja_require_superuser();
	DELETE FROM group_names WHERE id = p_id;
	RETURN p_id;
END $$;

-- Persons --------------------------------------------------------------------------------------------------------------

CREATE VIEW v_my_persons AS
	SELECT p.id, p.modified_on, p.modified_by, p.firstname, p.lastname, p.maiden_name, p.code, p.sex, p.birthplace, p.birthdate,
		p.birthdate_fuzzy_end, p.deathdate, p.deathdate_fuzzy_end, p.membercard, p.marital_status, p.profession, p."e-mail",
		p.link, p.phone, p.nationality_id, p.religion_id, p.citizenship_id, p.comment, p.book, p.page, p.modified_comment
	FROM persons p
	WHERE NOT p.deleted AND p.id IN (SELECT person_id FROM v_my_person_ids);

-- the user's own person is visible too (login profile)
CREATE VIEW v_persons AS
	SELECT * FROM v_my_persons
	UNION
	SELECT p.id, p.modified_on, p.modified_by, p.firstname, p.lastname, p.maiden_name, p.code, p.sex, p.birthplace, p.birthdate,
		p.birthdate_fuzzy_end, p.deathdate, p.deathdate_fuzzy_end, p.membercard, p.marital_status, p.profession, p."e-mail",
		p.link, p.phone, p.nationality_id, p.religion_id, p.citizenship_id, p.comment, p.book, p.page, p.modified_comment
	FROM persons p JOIN users u ON u.person_id = p.id
	WHERE u.username = session_user AND NOT u.deleted AND NOT p.deleted;

CREATE VIEW v_my_persons_history AS
	SELECT h.* FROM persons_history h WHERE h.person_id IN (SELECT person_id FROM v_my_person_ids);

-- parent/child pairs, saved by the program in either order: the parent is the one born earlier, else person1
CREATE VIEW v_parent_child AS
	SELECT CASE WHEN b.birthdate < a.birthdate THEN b.id ELSE a.id END AS parent_id,
		CASE WHEN b.birthdate < a.birthdate THEN a.id ELSE b.id END AS child_id
	FROM relationships r
	JOIN relationship_types t ON t.id = r.type_id AND t.base_type = 0
	JOIN persons a ON a.id = r.person1_id
	JOIN persons b ON b.id = r.person2_id
	WHERE r.end_date IS NULL AND NOT a.deleted AND NOT b.deleted;

CREATE VIEW v_cong_person_access AS
	SELECT c.id AS congregation_id, c.name AS congregation_name, p.id AS person_id,
		pca.permission IS NOT NULL AS read_access,
		coalesce(pca.permission >= 1, false) AS write_access,
		coalesce(pca.permission >= 2, false) AS admin_access
	FROM persons p
	CROSS JOIN congregations c
	LEFT JOIN person_cong_access pca ON pca.person_id = p.id AND pca.congregation_id = c.id
	WHERE NOT p.deleted AND p.id IN (SELECT person_id FROM v_my_person_ids);

CREATE VIEW v_person_attributes AS
	SELECT a.id, pa.modified_on, pa.modified_by, a.rank, a.name, pa.person_id
	FROM person_attributes pa
	JOIN attributes a ON a.id = pa.attribute_id
	WHERE pa.person_id IN (SELECT person_id FROM v_my_person_ids);

-- true when another (not deleted) person already has this code
CREATE FUNCTION check_not_person_code(p_code text, p_person_id integer, p_raise boolean) RETURNS boolean
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
BEGIN
	IF trim(coalesce(p_code, '')) = '' OR NOT EXISTS (SELECT 1 FROM persons
			WHERE code = trim(p_code) AND NOT deleted AND id IS DISTINCT FROM p_person_id) THEN
		RETURN false;
	END IF;
	IF p_raise THEN
		RAISE EXCEPTION 'A person with code % already exists', trim(p_code) USING ERRCODE = 'unique_violation';
	END IF;
	RETURN true;
END $$;

CREATE FUNCTION create_person(p_congregation_id integer, p_firstname text, p_lastname text, p_maiden_name text, p_code text,
	p_sex integer, p_birthplace text, p_birthdate date, p_birthdate_fuzzy_end date, p_deathdate date, p_deathdate_fuzzy_end date,
	p_membercard text, p_marital_status integer, p_profession text, p_email text, p_link text, p_phone text,
	p_nationality_id integer, p_religion_id integer, p_comment text, p_book text, p_page text, p_modified_comment text)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	PERFORM check_not_person_code(p_code, NULL, true);
	INSERT INTO persons (firstname, lastname, maiden_name, code, sex, birthplace, birthdate, birthdate_fuzzy_end, deathdate,
		deathdate_fuzzy_end, membercard, marital_status, profession, "e-mail", link, phone, nationality_id, religion_id, comment,
		book, page, modified_comment)
	VALUES (p_firstname, p_lastname, p_maiden_name, nullif(trim(p_code), ''), p_sex, p_birthplace, p_birthdate,
		p_birthdate_fuzzy_end, p_deathdate, p_deathdate_fuzzy_end, p_membercard, p_marital_status, p_profession, p_email, p_link,
		p_phone, p_nationality_id, p_religion_id, p_comment, p_book, p_page, p_modified_comment)
	RETURNING id INTO new_id;
	INSERT INTO person_cong_access (person_id, congregation_id, permission) VALUES (new_id, p_congregation_id, 2);
	RETURN new_id;
END $$;

-- p_address_id (the person's current address) is not stored
CREATE FUNCTION modify_person(p_id integer, p_congregation_id integer, p_firstname text, p_lastname text, p_maiden_name text,
	p_code text, p_sex integer, p_birthplace text, p_birthdate date, p_birthdate_fuzzy_end date, p_deathdate date,
	p_deathdate_fuzzy_end date, p_membercard text, p_marital_status integer, p_profession text, p_email text, p_link text,
	p_phone text, p_nationality_id integer, p_religion_id integer, p_comment text, p_book text, p_page text,
	p_address_id integer, p_modified_comment text)
RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_id, true);
	PERFORM check_not_person_code(p_code, p_id, true);
	UPDATE persons SET firstname = p_firstname, lastname = p_lastname, maiden_name = p_maiden_name, code = nullif(trim(p_code), ''),
		sex = p_sex, birthplace = p_birthplace, birthdate = p_birthdate, birthdate_fuzzy_end = p_birthdate_fuzzy_end,
		deathdate = p_deathdate, deathdate_fuzzy_end = p_deathdate_fuzzy_end, membercard = p_membercard,
		marital_status = p_marital_status, profession = p_profession, "e-mail" = p_email, link = p_link, phone = p_phone,
		nationality_id = p_nationality_id, religion_id = p_religion_id, comment = p_comment, book = p_book, page = p_page,
		modified_comment = p_modified_comment
	WHERE id = p_id;
	RETURN p_id;
END $$;

CREATE FUNCTION delete_person(p_id integer, p_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(3, p_id, true);
	UPDATE persons SET deleted = true, modified_comment = NULL WHERE id = p_id;
END $$;

CREATE FUNCTION check_person(p_id integer, p_raise boolean) RETURNS boolean LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM persons WHERE id = p_id AND NOT deleted) AND check_user_person(0, p_id, false) THEN
		RETURN true;
	END IF;
	RETURN koguja_denied(p_raise, 'person ' || coalesce(p_id::text, '(none)'));
END $$;

-- any person, few columns (officiants, relatives, wedding parties)
CREATE FUNCTION f_get_person(p_id integer) RETURNS TABLE (id integer, modified_on timestamp, modified_by text, firstname text,
	lastname text, birthdate date, deathdate date, code text, sex integer, marital_status integer)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT p.id, p.modified_on, p.modified_by, p.firstname, p.lastname, p.birthdate, p.deathdate, p.code, p.sex, p.marital_status
	FROM persons p WHERE p.id = p_id AND NOT p.deleted
$$;

CREATE FUNCTION get_person_citizenship(p_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT citizenship_id FROM persons WHERE id = p_id
$$;

CREATE FUNCTION set_person_citizenship(p_id integer, p_citizenship_id integer) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_id, true);
	UPDATE persons SET citizenship_id = p_citizenship_id WHERE id = p_id AND citizenship_id IS DISTINCT FROM p_citizenship_id;
	RETURN 0;
END $$;

-- (WeddingEditService passes the wedding party's marital status)
CREATE FUNCTION set_person_marital_status(p_id integer, p_marital_status integer) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_id, true);
	UPDATE persons SET marital_status = p_marital_status WHERE id = p_id AND marital_status IS DISTINCT FROM p_marital_status;
	RETURN 0;
END $$;

-- Congregation membership

CREATE FUNCTION get_person_cong(p_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT congregation_id FROM person_congregations WHERE person_id = p_id AND end_date IS NULL ORDER BY id DESC LIMIT 1
$$;

-- moves the person to the congregation (NULL: leaves the current one) on the date (default today);
-- the new congregation gets admin access to the person record
CREATE FUNCTION set_person_cong_w_date(p_id integer, p_congregation_id integer, p_date date) RETURNS integer
LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	d date := coalesce(p_date, current_date);
BEGIN
	IF get_person_cong(p_id) IS NOT DISTINCT FROM p_congregation_id THEN
		RETURN 0;
	END IF;
	PERFORM check_user_person(1, p_id, true);
	UPDATE person_congregations SET end_date = d WHERE person_id = p_id AND end_date IS NULL;
	IF p_congregation_id IS NOT NULL THEN
		INSERT INTO person_congregations (person_id, congregation_id, start_date) VALUES (p_id, p_congregation_id, d);
		INSERT INTO person_cong_access (person_id, congregation_id, permission) VALUES (p_id, p_congregation_id, 2)
			ON CONFLICT (person_id, congregation_id) DO UPDATE SET permission = 2;
	END IF;
	RETURN 0;
END $$;

-- merge: memberships and access of the old person go to the new one
CREATE FUNCTION person_cong_change_person(p_old_id integer, p_new_id integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_old_id, true);
	PERFORM check_user_person(1, p_new_id, true);
	UPDATE person_congregations SET person_id = p_new_id WHERE person_id = p_old_id;
	INSERT INTO person_cong_access (person_id, congregation_id, permission)
		SELECT p_new_id, congregation_id, permission FROM person_cong_access WHERE person_id = p_old_id
		ON CONFLICT (person_id, congregation_id) DO UPDATE SET permission = greatest(person_cong_access.permission, EXCLUDED.permission);
END $$;

-- which congregations may read (0) / write (1) / administer (2) the person (NULL: none); needs admin on the person
CREATE FUNCTION set_cong_person(p_congregation_id integer, p_person_id integer, p_permission integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	IF NOT is_superuser() THEN
		PERFORM check_user_person(2, p_person_id, true);
	END IF;
	IF p_permission IS NULL THEN
		DELETE FROM person_cong_access WHERE person_id = p_person_id AND congregation_id = p_congregation_id;
	ELSE
		INSERT INTO person_cong_access (person_id, congregation_id, permission) VALUES (p_person_id, p_congregation_id, p_permission)
			ON CONFLICT (person_id, congregation_id) DO UPDATE SET permission = EXCLUDED.permission;
	END IF;
END $$;

-- Attributes of persons

CREATE FUNCTION add_person_attribute(p_person_id integer, p_attribute_id integer, p_congregation_id integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_person_id, true);
	INSERT INTO person_attributes (person_id, attribute_id, congregation_id)
		VALUES (p_person_id, p_attribute_id, nullif(p_congregation_id, -1))
		ON CONFLICT DO NOTHING;
END $$;

CREATE FUNCTION remove_person_attribute(p_person_id integer, p_attribute_id integer, p_congregation_id integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_person_id, true);
	DELETE FROM person_attributes WHERE person_id = p_person_id AND attribute_id = p_attribute_id;
END $$;

-- Duplicates: congregations (with access to the person) where a person of the same names and birth date exists
CREATE FUNCTION find_duplicate_persons_congregations(p_firstname text, p_lastname text, p_birthdate date, p_person_id integer)
RETURNS TABLE (congregation_name text) LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT DISTINCT c.name
	FROM persons p
	JOIN person_cong_access pca ON pca.person_id = p.id
	JOIN congregations c ON c.id = pca.congregation_id
	WHERE NOT p.deleted AND p.id IS DISTINCT FROM p_person_id
		AND lower(trim(p.firstname)) = lower(trim(p_firstname)) AND lower(trim(p.lastname)) = lower(trim(p_lastname))
		AND p.birthdate IS NOT DISTINCT FROM p_birthdate
	ORDER BY c.name
$$;

-- Family

CREATE FUNCTION get_father_id(p_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT pc.parent_id FROM v_parent_child pc JOIN persons p ON p.id = pc.parent_id
	WHERE pc.child_id = p_id AND p.sex = 0 ORDER BY pc.parent_id LIMIT 1
$$;

CREATE FUNCTION get_mother_id(p_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT pc.parent_id FROM v_parent_child pc JOIN persons p ON p.id = pc.parent_id
	WHERE pc.child_id = p_id AND p.sex = 1 ORDER BY pc.parent_id LIMIT 1
$$;

CREATE FUNCTION get_partner_id(p_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT CASE WHEN r.person1_id = p_id THEN r.person2_id ELSE r.person1_id END
	FROM relationships r JOIN relationship_types t ON t.id = r.type_id AND t.base_type = 1
	WHERE r.end_date IS NULL AND p_id IN (r.person1_id, r.person2_id)
	ORDER BY r.id DESC LIMIT 1
$$;

CREATE FUNCTION get_children_persons(p_id integer) RETURNS TABLE (id integer, firstname text, lastname text, birthdate date)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT p.id, p.firstname, p.lastname, p.birthdate
	FROM v_parent_child pc JOIN persons p ON p.id = pc.child_id
	WHERE pc.parent_id = p_id
	ORDER BY p.birthdate, p.id
$$;

-- Relationships --------------------------------------------------------------------------------------------------------

-- open relationships of the persons the user may read
CREATE VIEW v_relationships AS
	SELECT r.id, r.modified_on, r.modified_by, r.person1_id, r.person2_id, r.type_id, r.start_date, r.end_date, r.comment
	FROM relationships r
	WHERE r.end_date IS NULL
		AND (r.person1_id IN (SELECT person_id FROM v_my_person_ids) OR r.person2_id IN (SELECT person_id FROM v_my_person_ids));

-- relatives other than parents, children and spouse
CREATE VIEW v_other_relatives AS
	SELECT p.id, p.modified_on, p.modified_by, p.firstname, p.lastname, p.maiden_name, p.code, p.sex, p.birthplace, p.birthdate,
		p.birthdate_fuzzy_end, p.deathdate, p.deathdate_fuzzy_end, p.membercard, p.marital_status, p.profession, p."e-mail",
		p.link, p.phone, p.nationality_id, p.religion_id, p.comment, p.book, p.page, p.modified_comment,
		t.name AS relationship_name, x.main_person_id
	FROM (
		SELECT r.person1_id AS main_person_id, r.person2_id AS relative_id, r.type_id FROM relationships r WHERE r.end_date IS NULL
		UNION ALL
		SELECT r.person2_id, r.person1_id, r.type_id FROM relationships r WHERE r.end_date IS NULL
	) x
	JOIN relationship_types t ON t.id = x.type_id AND t.base_type = 2
	JOIN persons p ON p.id = x.relative_id AND NOT p.deleted
	WHERE x.main_person_id IN (SELECT person_id FROM v_my_person_ids);

-- the open relationship of two persons (either order; the given order first)
CREATE FUNCTION f_get_relationship(p_person1_id integer, p_person2_id integer) RETURNS SETOF relationships
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT * FROM relationships
	WHERE end_date IS NULL
		AND ((person1_id = p_person1_id AND person2_id = p_person2_id) OR (person1_id = p_person2_id AND person2_id = p_person1_id))
	ORDER BY person1_id = p_person1_id DESC, id DESC
$$;

-- sets the open relationship of two persons: updates it when there is one, otherwise starts a new one today
CREATE FUNCTION set_relationship(p_congregation_id integer, p_person1_id integer, p_person2_id integer, p_type_id integer,
	p_comment text) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	rel_id integer;
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	IF p_person1_id IS NULL OR p_person2_id IS NULL OR p_type_id IS NULL OR p_person1_id = p_person2_id THEN
		RAISE EXCEPTION 'A relationship needs two different persons and a type';
	END IF;
	-- a godparent relationship (type 4) stands beside the pair's other relationship
	SELECT r.id INTO rel_id FROM f_get_relationship(p_person1_id, p_person2_id) r
	WHERE r.type_id = p_type_id OR (r.type_id <> 4 AND p_type_id <> 4)
	ORDER BY r.type_id = p_type_id DESC LIMIT 1;
	IF rel_id IS NULL THEN
		INSERT INTO relationships (person1_id, person2_id, type_id, start_date, comment)
			VALUES (p_person1_id, p_person2_id, p_type_id, current_date, p_comment);
	ELSE
		UPDATE relationships SET person1_id = p_person1_id, person2_id = p_person2_id, type_id = p_type_id, comment = p_comment
		WHERE id = rel_id;
	END IF;
END $$;

CREATE FUNCTION end_relationship(p_congregation_id integer, p_person1_id integer, p_person2_id integer) RETURNS void
LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	UPDATE relationships SET end_date = current_date
	WHERE end_date IS NULL
		AND ((person1_id = p_person1_id AND person2_id = p_person2_id) OR (person1_id = p_person2_id AND person2_id = p_person1_id));
END $$;

-- joining/leaving groups (1), congregations (2) and relationships (3); time_type 1 start, 2 end
CREATE VIEW v_all_person_history AS
	SELECT x.person_id, x.event_type, x.time_type, x.event_date, x.target_name
	FROM (
		SELECT m.person_id, 1 AS event_type, 1 AS time_type, m.start_date AS event_date, g.name AS target_name
		FROM group_members m JOIN groups g ON g.id = m.group_id
		UNION ALL
		SELECT m.person_id, 1, 2, m.end_date, g.name FROM group_members m JOIN groups g ON g.id = m.group_id WHERE m.end_date IS NOT NULL
		UNION ALL
		SELECT pc.person_id, 2, 1, pc.start_date, c.name FROM person_congregations pc JOIN congregations c ON c.id = pc.congregation_id
		UNION ALL
		SELECT pc.person_id, 2, 2, pc.end_date, c.name FROM person_congregations pc JOIN congregations c ON c.id = pc.congregation_id
		WHERE pc.end_date IS NOT NULL
		UNION ALL
		SELECT r.person1_id, 3, 1, r.start_date, t.name || ': ' || concat_ws(' ', o.firstname, o.lastname)
		FROM relationships r JOIN relationship_types t ON t.id = r.type_id JOIN persons o ON o.id = r.person2_id
		UNION ALL
		SELECT r.person2_id, 3, 1, r.start_date, t.name || ': ' || concat_ws(' ', o.firstname, o.lastname)
		FROM relationships r JOIN relationship_types t ON t.id = r.type_id JOIN persons o ON o.id = r.person1_id
		UNION ALL
		SELECT r.person1_id, 3, 2, r.end_date, t.name || ': ' || concat_ws(' ', o.firstname, o.lastname)
		FROM relationships r JOIN relationship_types t ON t.id = r.type_id JOIN persons o ON o.id = r.person2_id
		WHERE r.end_date IS NOT NULL
		UNION ALL
		SELECT r.person2_id, 3, 2, r.end_date, t.name || ': ' || concat_ws(' ', o.firstname, o.lastname)
		FROM relationships r JOIN relationship_types t ON t.id = r.type_id JOIN persons o ON o.id = r.person1_id
		WHERE r.end_date IS NOT NULL
	) x
	WHERE x.person_id IN (SELECT person_id FROM v_my_person_ids)
	ORDER BY x.event_date, x.event_type, x.time_type;

-- Addresses ------------------------------------------------------------------------------------------------------------

CREATE VIEW v_address AS
	SELECT id, modified_on, modified_by, county, country, city, street, house, postcode, phone, comment FROM addresses;

-- one row per person-address link (id = the link), the address flattened in
CREATE VIEW v_persons_address AS
	SELECT pa.id, pa.modified_on, pa.modified_by, pa.address_id, pa.person_id, pa.valid_from, pa.valid_to,
		a.county, a.country, a.city, a.street, a.house, a.postcode, a.phone, a.comment
	FROM person_addresses pa
	JOIN addresses a ON a.id = pa.address_id;

-- each person's currently valid address (the latest begun)
CREATE VIEW v_person_current_address AS
	SELECT DISTINCT ON (pa.person_id) pa.person_id, a.id, a.county, a.country, a.city, a.street, a.house, a.postcode, a.phone, a.comment
	FROM person_addresses pa
	JOIN addresses a ON a.id = pa.address_id
	WHERE (pa.valid_from IS NULL OR pa.valid_from <= current_date) AND (pa.valid_to IS NULL OR pa.valid_to >= current_date)
	ORDER BY pa.person_id, pa.valid_from DESC NULLS LAST, pa.id DESC;

CREATE FUNCTION get_person_address(p_person_id integer) RETURNS TABLE (id integer, county text, country text, city text,
	street text, house text, postcode text, phone text, comment text)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT id, county, country, city, street, house, postcode, phone, comment FROM v_person_current_address
	WHERE person_id = p_person_id
$$;

-- current addresses of the person's relatives
CREATE VIEW v_relatives_addresses AS
	SELECT DISTINCT x.person_id, a.id, a.country, a.county, a.city, a.street, a.house, a.postcode, a.phone, a.comment
	FROM (
		SELECT person1_id AS person_id, person2_id AS relative_id FROM relationships WHERE end_date IS NULL
		UNION
		SELECT person2_id, person1_id FROM relationships WHERE end_date IS NULL
	) x
	JOIN v_person_current_address a ON a.person_id = x.relative_id
	WHERE x.person_id IN (SELECT person_id FROM v_my_person_ids);

CREATE FUNCTION f_get_address_persons(p_address_id integer) RETURNS TABLE (id integer, firstname text, lastname text)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT DISTINCT p.id, p.firstname, p.lastname
	FROM person_addresses pa JOIN persons p ON p.id = pa.person_id AND NOT p.deleted
	WHERE pa.address_id = p_address_id
$$;

CREATE FUNCTION get_address_used_count(p_address_id integer) RETURNS integer LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT ((SELECT count(DISTINCT person_id) FROM person_addresses WHERE address_id = p_address_id)
		+ (SELECT count(*) FROM congregations WHERE address_id = p_address_id))::integer
$$;

CREATE FUNCTION create_address(p_country text, p_county text, p_city text, p_street text, p_house text, p_postcode text,
	p_phone text, p_comment text, p_congregation_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	INSERT INTO addresses (country, county, city, street, house, postcode, phone, comment)
		VALUES (p_country, p_county, p_city, p_street, p_house, p_postcode, p_phone, p_comment) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_address(p_id integer, p_country text, p_county text, p_city text, p_street text, p_house text,
	p_postcode text, p_phone text, p_comment text, p_congregation_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	UPDATE addresses SET country = p_country, county = p_county, city = p_city, street = p_street, house = p_house,
		postcode = p_postcode, phone = p_phone, comment = p_comment
	WHERE id = p_id;
	RETURN p_id;
END $$;

-- removes the address from everyone using it
CREATE FUNCTION delete_address(p_id integer, p_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(3, p_congregation_id, true);
	DELETE FROM person_addresses WHERE address_id = p_id;
	UPDATE congregations SET address_id = NULL WHERE address_id = p_id;
	DELETE FROM addresses WHERE id = p_id;
END $$;

CREATE FUNCTION create_person_address(p_person_id integer, p_address_id integer, p_valid_from date, p_valid_to date,
	p_congregation_id integer) RETURNS integer LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
	new_id integer;
BEGIN
	PERFORM check_user_person(1, p_person_id, true);
	INSERT INTO person_addresses (person_id, address_id, valid_from, valid_to)
		VALUES (p_person_id, p_address_id, p_valid_from, p_valid_to) RETURNING id INTO new_id;
	RETURN new_id;
END $$;

CREATE FUNCTION modify_person_address(p_id integer, p_valid_from date, p_valid_to date, p_person_id integer,
	p_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, (SELECT person_id FROM person_addresses WHERE id = p_id), true);
	UPDATE person_addresses SET valid_from = p_valid_from, valid_to = p_valid_to WHERE id = p_id;
END $$;

CREATE FUNCTION delete_person_address(p_id integer, p_congregation_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, (SELECT person_id FROM person_addresses WHERE id = p_id), true);
	DELETE FROM person_addresses WHERE id = p_id;
END $$;

-- the validity of every person's link to the address
CREATE FUNCTION modify_persons_addresses(p_address_id integer, p_valid_from date, p_valid_to date, p_congregation_id integer)
RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_cong(1, p_congregation_id, true);
	UPDATE person_addresses SET valid_from = p_valid_from, valid_to = p_valid_to WHERE address_id = p_address_id;
END $$;

-- merge: the old person's addresses go to the new one
CREATE FUNCTION modify_address_person(p_old_id integer, p_new_id integer) RETURNS void LANGUAGE plpgsql SECURITY DEFINER AS $$
BEGIN
	PERFORM check_user_person(1, p_old_id, true);
	PERFORM check_user_person(1, p_new_id, true);
	UPDATE person_addresses SET person_id = p_new_id WHERE person_id = p_old_id;
END $$;

-- Person search --------------------------------------------------------------------------------------------------------

-- called right before f_search_person_test with the same parameters; f_search_person_test does the work
CREATE FUNCTION prepare_person_search(p_lastname text, p_firstname text, p_code text, p_congregation_id integer,
	p_full_member_last_year boolean, p_full_member_this_year boolean, p_age_from integer, p_age_to integer,
	p_day_of_birth_from integer, p_month_of_birth_from integer, p_day_of_birth_to integer, p_month_of_birth_to integer,
	p_city text, p_postcode text, p_comment text, p_sex integer, p_positive_attributes text, p_negative_attributes text,
	p_group_id integer, p_donation_from real, p_donation_to real, p_donation_date_from date, p_donation_date_to date,
	p_donation_type_id integer, p_death_date_from date, p_death_date_to date, p_event_type integer, p_event_date_from date,
	p_event_date_to date) RETURNS void LANGUAGE sql AS $$
	SELECT
$$;

-- search among the persons the user may read; names are LIKE patterns, attribute lists are "id;id;",
-- event type 1 baptism, 2 confirmation, 3 wedding, 4 funeral; address columns are the current address
CREATE FUNCTION f_search_person_test(p_lastname text, p_firstname text, p_code text, p_congregation_id integer,
	p_full_member_last_year boolean, p_full_member_this_year boolean, p_age_from integer, p_age_to integer,
	p_day_of_birth_from integer, p_month_of_birth_from integer, p_day_of_birth_to integer, p_month_of_birth_to integer,
	p_city text, p_postcode text, p_comment text, p_sex integer, p_positive_attributes text, p_negative_attributes text,
	p_group_id integer, p_donation_from real, p_donation_to real, p_donation_date_from date, p_donation_date_to date,
	p_donation_type_id integer, p_death_date_from date, p_death_date_to date, p_event_type integer, p_event_date_from date,
	p_event_date_to date)
RETURNS TABLE (id integer, lastname text, firstname text, street text, house text, postcode text, city text, county text,
	birthdate date, birthdate_fuzzy_end date, deathdate date, deathdate_fuzzy_end date)
LANGUAGE plpgsql STABLE SECURITY DEFINER AS $$
DECLARE
	this_year integer := extract(year FROM current_date);
	birthday_from integer := coalesce(p_month_of_birth_from, 1) * 100 + coalesce(p_day_of_birth_from, 1);
	birthday_to integer := coalesce(p_month_of_birth_to, 12) * 100 + coalesce(p_day_of_birth_to, 31);
	by_birthday boolean := coalesce(p_month_of_birth_from, p_day_of_birth_from, p_month_of_birth_to, p_day_of_birth_to) IS NOT NULL;
	positive integer[] := string_to_array(trim(trailing ';' FROM nullif(p_positive_attributes, '')), ';')::integer[];
	negative integer[] := string_to_array(trim(trailing ';' FROM nullif(p_negative_attributes, '')), ';')::integer[];
	by_donation boolean := coalesce(p_donation_from, p_donation_to) IS NOT NULL
		OR coalesce(p_donation_date_from, p_donation_date_to) IS NOT NULL OR p_donation_type_id IS NOT NULL;
	by_event boolean := p_event_type IS NOT NULL OR coalesce(p_event_date_from, p_event_date_to) IS NOT NULL;
BEGIN
	RETURN QUERY
	SELECT p.id, p.lastname, p.firstname, a.street, a.house, a.postcode, a.city, a.county,
		p.birthdate, p.birthdate_fuzzy_end, p.deathdate, p.deathdate_fuzzy_end
	FROM persons p
	LEFT JOIN v_person_current_address a ON a.person_id = p.id
	WHERE NOT p.deleted
		AND p.id IN (SELECT person_id FROM v_my_person_ids)
		AND (p_lastname IS NULL OR lower(coalesce(p.lastname, '')) LIKE lower(p_lastname)
			OR lower(coalesce(p.maiden_name, '')) LIKE lower(p_lastname))
		AND (p_firstname IS NULL OR lower(coalesce(p.firstname, '')) LIKE lower(p_firstname))
		AND (nullif(p_code, '') IS NULL OR p.code LIKE p_code || '%')
		AND (p_congregation_id IS NULL OR EXISTS (SELECT 1 FROM person_congregations pc
			WHERE pc.person_id = p.id AND pc.congregation_id = p_congregation_id AND pc.end_date IS NULL))
		AND (p_full_member_last_year IS NULL OR p_full_member_last_year = EXISTS (SELECT 1 FROM person_fully_qualified f
			WHERE f.person_id = p.id AND f.year = this_year - 1))
		AND (p_full_member_this_year IS NULL OR p_full_member_this_year = EXISTS (SELECT 1 FROM person_fully_qualified f
			WHERE f.person_id = p.id AND f.year = this_year))
		AND (p_age_from IS NULL OR extract(year FROM age(coalesce(p.deathdate, current_date), p.birthdate)) >= p_age_from)
		AND (p_age_to IS NULL OR extract(year FROM age(coalesce(p.deathdate, current_date), p.birthdate)) <= p_age_to)
		AND (NOT by_birthday OR (p.birthdate IS NOT NULL AND CASE
			WHEN birthday_from <= birthday_to
				THEN extract(month FROM p.birthdate) * 100 + extract(day FROM p.birthdate) BETWEEN birthday_from AND birthday_to
			ELSE extract(month FROM p.birthdate) * 100 + extract(day FROM p.birthdate) >= birthday_from
				OR extract(month FROM p.birthdate) * 100 + extract(day FROM p.birthdate) <= birthday_to END))
		AND (nullif(p_city, '') IS NULL OR a.city ILIKE p_city || '%')
		AND (nullif(p_postcode, '') IS NULL OR a.postcode LIKE p_postcode || '%')
		AND (nullif(p_comment, '') IS NULL OR p.comment ILIKE '%' || p_comment || '%')
		AND (p_sex IS NULL OR p.sex = p_sex)
		AND (positive IS NULL OR NOT EXISTS (SELECT 1 FROM unnest(positive) x(attribute_id)
			WHERE NOT EXISTS (SELECT 1 FROM person_attributes pa WHERE pa.person_id = p.id AND pa.attribute_id = x.attribute_id)))
		AND (negative IS NULL OR NOT EXISTS (SELECT 1 FROM person_attributes pa
			WHERE pa.person_id = p.id AND pa.attribute_id = ANY (negative)))
		AND (p_group_id IS NULL OR EXISTS (SELECT 1 FROM group_members m
			WHERE m.person_id = p.id AND m.group_id = p_group_id AND m.end_date IS NULL))
		AND (NOT by_donation OR EXISTS (SELECT 1 FROM donations d
			WHERE d.person_id = p.id AND NOT d.deleted
				AND (p_donation_date_from IS NULL OR d.donation_date >= p_donation_date_from)
				AND (p_donation_date_to IS NULL OR d.donation_date <= p_donation_date_to)
				AND (p_donation_type_id IS NULL OR d.type_id = p_donation_type_id)
			HAVING (p_donation_from IS NULL OR sum(d.amount) >= p_donation_from)
				AND (p_donation_to IS NULL OR sum(d.amount) <= p_donation_to)))
		AND (p_death_date_from IS NULL OR coalesce(p.deathdate_fuzzy_end, p.deathdate) >= p_death_date_from)
		AND (p_death_date_to IS NULL OR p.deathdate <= p_death_date_to)
		AND (NOT by_event OR EXISTS (SELECT 1 FROM (
				SELECT 1 AS type, b.person_id, b.event_date FROM baptisms b WHERE NOT b.deleted
				UNION ALL SELECT 2, c.person_id, c.event_date FROM confirmations c WHERE NOT c.deleted
				UNION ALL SELECT 3, w.bride_id, w.event_date FROM weddings w WHERE NOT w.deleted
				UNION ALL SELECT 3, w.groom_id, w.event_date FROM weddings w WHERE NOT w.deleted
				UNION ALL SELECT 4, f.person_id, f.event_date FROM funerals f WHERE NOT f.deleted) e
			WHERE e.person_id = p.id AND (p_event_type IS NULL OR e.type = p_event_type)
				AND (p_event_date_from IS NULL OR e.event_date >= p_event_date_from)
				AND (p_event_date_to IS NULL OR e.event_date <= p_event_date_to)));
END $$;

-- persons within level (1-3) relationship steps of the person
CREATE FUNCTION f_search_person_relatives(p_person_id integer, p_level integer)
RETURNS TABLE (id integer, lastname text, firstname text, street text, house text, postcode text, city text, county text,
	birthdate date, birthdate_fuzzy_end date, deathdate date, deathdate_fuzzy_end date)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	WITH RECURSIVE links AS (
		SELECT person1_id AS a, person2_id AS b FROM relationships WHERE end_date IS NULL
		UNION ALL
		SELECT person2_id, person1_id FROM relationships WHERE end_date IS NULL
	), reach (person_id, level) AS (
		SELECT p_person_id, 0
		UNION
		SELECT l.b, r.level + 1 FROM reach r JOIN links l ON l.a = r.person_id WHERE r.level < p_level
	)
	SELECT DISTINCT p.id, p.lastname, p.firstname, a.street, a.house, a.postcode, a.city, a.county,
		p.birthdate, p.birthdate_fuzzy_end, p.deathdate, p.deathdate_fuzzy_end
	FROM reach r
	JOIN persons p ON p.id = r.person_id AND NOT p.deleted
	LEFT JOIN v_person_current_address a ON a.person_id = p.id
	WHERE r.person_id <> p_person_id AND r.person_id IN (SELECT person_id FROM v_my_person_ids)
$$;

-- all persons (for choosing a person); names are matched anywhere, code from its start
CREATE FUNCTION f_search_all_persons(p_firstname text, p_lastname text, p_birthdate date, p_code text, p_limit integer)
RETURNS TABLE (id integer, firstname text, lastname text, birthdate date, deathdate date, code text, sex integer)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT p.id, p.firstname, p.lastname, p.birthdate, p.deathdate, p.code, p.sex
	FROM persons p
	WHERE NOT p.deleted
		AND coalesce(p.firstname, '') ILIKE '%' || coalesce(p_firstname, '') || '%'
		AND coalesce(p.lastname, '') ILIKE '%' || coalesce(p_lastname, '') || '%'
		AND (p_birthdate IS NULL OR p.birthdate = p_birthdate)
		AND (nullif(p_code, '') IS NULL OR coalesce(p.code, '') LIKE p_code || '%')
	ORDER BY p.lastname, p.firstname, p.id
$$;

-- the persons the congregation has access to (-1: all the user may read)
CREATE FUNCTION f_search_cong_access_persons(p_firstname text, p_lastname text, p_birthdate date, p_code text, p_limit integer,
	p_congregation_id integer)
RETURNS TABLE (id integer, firstname text, lastname text, birthdate date, deathdate date, code text, sex integer)
LANGUAGE sql STABLE SECURITY DEFINER AS $$
	SELECT p.id, p.firstname, p.lastname, p.birthdate, p.deathdate, p.code, p.sex
	FROM f_search_all_persons(p_firstname, p_lastname, p_birthdate, p_code, p_limit) p
	WHERE CASE WHEN coalesce(p_congregation_id, -1) = -1
		THEN p.id IN (SELECT person_id FROM v_my_person_ids)
		ELSE koguja_cong_permission(p_congregation_id) IS NOT NULL
			AND EXISTS (SELECT 1 FROM person_cong_access pca WHERE pca.person_id = p.id AND pca.congregation_id = p_congregation_id) END
$$;

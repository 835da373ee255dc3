-- Sample schedule, version 1, for the local back end that replaces the festival's back end
-- (stubs/backend). The tables are those of the app's res/raw/schedule_schema.sql.

CREATE TABLE AppConfiguration (config_key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE MobileHomeScreen (_id INTEGER PRIMARY KEY, date_start TEXT, feature_url TEXT);
CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT, sort_order INTEGER, discoverable INTEGER);
CREATE TABLE Artists (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT, sort_order INTEGER, discoverable INTEGER, country TEXT, style TEXT, fanjourney_streaming_link TEXT);
CREATE TABLE Venues (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, gps_latitude REAL, gps_longitude REAL, pin_image TEXT, pin_color TEXT, is_rateable INTEGER, can_associate_shows INTEGER, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT, sort_order INTEGER, discoverable INTEGER);
CREATE TABLE Shows (_id INTEGER PRIMARY KEY, object_id INTEGER, object_type INTEGER, venue_id INTEGER, ref_date TEXT, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT, price TEXT, link_ticket TEXT, tags TEXT, sort_order INTEGER);
CREATE TABLE Performances (_id INTEGER PRIMARY KEY, show_id INTEGER, artist_id INTEGER, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT);
CREATE TABLE Tags (_id INTEGER PRIMARY KEY, external_id TEXT, object_type INTEGER, title TEXT, color TEXT, is_visible_list INTEGER, is_visible_page INTEGER);
CREATE TABLE VenueTags (_id INTEGER PRIMARY KEY, external_id TEXT, title TEXT, color TEXT, can_associate_shows INTEGER, image_suffix TEXT, is_visible_list INTEGER, is_visible_page INTEGER, is_visible_map INTEGER);
CREATE TABLE ArtistsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE EventsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE ShowsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE VenuesTags (object_id INTEGER, tag_id INTEGER);
CREATE VIEW ShowsExtended AS SELECT Shows._id AS _id, Shows.object_id AS object_id, Shows.object_type AS object_type, Objects.title AS object_title, Objects.subtitle AS object_subtitle, Objects.photo_suffix AS object_photo_suffix, Objects.link1 AS object_link1, Objects.link2 AS object_link2, Objects.link3 AS object_link3, Objects.link4 AS object_link4, Objects.link5 AS object_link5, Objects.link6 AS object_link6, Objects.discoverable AS object_discoverable, Shows.venue_id AS venue_id, Shows.ref_date AS ref_date, Shows.date_start AS date_start, Shows.time_start AS time_start, Shows.date_end AS date_end, Shows.time_end AS time_end, Shows.price AS price, Shows.link_ticket AS link_ticket, Shows.tags AS tags, Shows.sort_order AS sort_order FROM Shows LEFT JOIN (SELECT 0 AS type, _id, title, subtitle, photo_suffix, link1, link2, link3, link4, link5, link6, discoverable FROM Events UNION ALL SELECT 2 AS type, _id, title, subtitle, photo_suffix, link1, link2, link3, link4, link5, link6, discoverable FROM Artists) AS Objects ON Objects.type = Shows.object_type AND Objects._id = Shows.object_id;

INSERT INTO AppConfiguration (config_key, value) VALUES
 ('left_menu_open', '0'),
 ('schedule_is_endtime_displayed', '1'),
 ('object_rating_enabled', '1'),
 ('object_rating_minimum', '2'),
 ('feature_fav_sync', '1'),
 ('feature_fav_reminder_delays', '600000,1800000,3600000'),
 ('feature_fav_reminder_default_delay', '1800000'),
 ('friendfinder_date_start', '2019-09-13'),
 ('friendfinder_date_end', '2019-09-15'),
 ('facebook_attachment_href', 'http://apps.example/app/festival-2019/share/%d');

-- The latest start date not after today names the first screen: the daily shows.
INSERT INTO MobileHomeScreen (_id, date_start, feature_url) VALUES
 (1, '2019-01-01 00:00:00', 'schedule/event/EventsListFragment'),
 (2, '2019-06-01 00:00:00', 'schedule/show/daily/ShowsDailyListFragment'),
 (3, '2099-01-01 00:00:00', 'schedule/event/EventsListFragment');

INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude, pin_color, is_rateable, can_associate_shows, tags, sort_order, discoverable) VALUES
 (1, 'Grande scène', 'Parc Georges-Valbon', 'La plus grande scène du festival.', 48.9358, 2.4206, '#E2001A', 1, 1, '1', 1, 1),
 (2, 'Scène Zebrock', 'Allée centrale', 'Jeunes talents et découvertes.', 48.9341, 2.4172, '#00A0E2', 1, 1, '1', 2, 1),
 (3, 'Agora', 'Village du monde', 'Débats et rencontres.', 48.9330, 2.4231, '#7AB800', 0, 1, '', 3, 1);

INSERT INTO Artists (_id, title, subtitle, description, photo_suffix, photo_credit, link1, tags, sort_order, discoverable, country, style) VALUES
 (1, 'Les Ondes Rouges', 'Rock', 'Quatuor rock venu de Lyon.', 'a', 'DR', 'Site officiel|https://example.org/ondes-rouges', '1', 1, 1, 'France', 'Rock'),
 (2, 'Mira Sol', 'Chanson', 'Chanson française et cuivres.', NULL, NULL, NULL, '2', 2, 1, 'France', 'Chanson'),
 (3, 'Kora Lumen', 'Musiques du monde', 'Kora, basse et percussions.', NULL, NULL, NULL, '3', 3, 1, 'Mali', 'World');

INSERT INTO Events (_id, title, subtitle, description, tags, sort_order, discoverable) VALUES
 (1, 'Débat : la ville de demain', 'Rencontre', 'Urbanistes et habitants échangent.', '', 1, 1),
 (2, 'Atelier sérigraphie', 'Atelier', 'Imprimez votre affiche du festival.', '', 2, 1);

INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start, date_end, time_end, price, link_ticket, tags, sort_order) VALUES
 (1, 1, 2, 1, '2019-09-13', '2019-09-13', '21:00:00', '2019-09-13', '22:30:00', NULL, NULL, '1', 1),
 (2, 2, 2, 2, '2019-09-13', '2019-09-13', '19:00:00', '2019-09-13', '20:00:00', NULL, NULL, '2', 2),
 (3, 3, 2, 1, '2019-09-14', '2019-09-14', '23:30:00', '2019-09-15', '00:45:00', NULL, NULL, '3', 1),
 (4, 1, 0, 3, '2019-09-14', '2019-09-14', '15:00:00', '2019-09-14', '16:30:00', NULL, NULL, '', 2),
 (5, 2, 0, 3, '2019-09-15', '2019-09-15', '11:00:00', NULL, NULL, NULL, NULL, '', 1);

INSERT INTO Performances (_id, show_id, artist_id, date_start, time_start, date_end, time_end) VALUES
 (1, 1, 1, '2019-09-13', '21:00:00', '2019-09-13', '22:30:00'),
 (2, 2, 2, '2019-09-13', '19:00:00', '2019-09-13', '20:00:00'),
 (3, 3, 3, '2019-09-14', '23:30:00', '2019-09-15', '00:45:00');

INSERT INTO Tags (_id, external_id, object_type, title, color, is_visible_list, is_visible_page) VALUES
 (1, 'rock', 2, 'Rock', '#E2001A', 1, 1),
 (2, 'chanson', 2, 'Chanson', '#00A0E2', 1, 1),
 (3, 'world', 2, 'Musiques du monde', '#7AB800', 1, 1);

INSERT INTO VenueTags (_id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map) VALUES
 (1, 'stage', 'Scènes', '#E2001A', 1, NULL, 1, 1, 1);

INSERT INTO ArtistsTags (object_id, tag_id) VALUES (1, 1), (2, 2), (3, 3);
INSERT INTO ShowsTags (object_id, tag_id) VALUES (1, 1), (2, 2), (3, 3);
INSERT INTO VenuesTags (object_id, tag_id) VALUES (1, 1), (2, 1);

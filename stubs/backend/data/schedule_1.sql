-- Sample schedule, version 1, for the local back end that replaces the festival's back end
-- (stubs/backend). Its rows go into the tables of the app's res/raw/schedule_schema.sql, which
-- the back end creates first.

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
 (1, 'Scène des Grillons', 'Pré du Moulin', 'La plus grande scène du festival.', 47.0133, 3.8456, '#E2001A', 1, 1, '1', 1, 1),
 (2, 'Scène du Ruisseau', 'Allée des Saules', 'Jeunes talents et découvertes.', 47.0116, 3.8422, '#00A0E2', 1, 1, '1', 2, 1),
 (3, 'Chapiteau des Causeries', 'Clairière des Noyers', 'Débats et rencontres.', 47.0105, 3.8481, '#7AB800', 0, 1, '', 3, 1);

INSERT INTO Artists (_id, title, subtitle, description, photo_suffix, photo_credit, link1, link2, tags, sort_order, discoverable, country, style) VALUES
 (1, 'Les Ondes Rouges', 'Rock', 'Quatuor rock venu de Lyon.', 'a', 'DR', 'Site officiel|https://example.org/ondes-rouges', 'Les ondes du festival|https://www.deezer.com/fr/playlist/8101', '1', 1, 1, 'France', 'Rock'),
 (2, 'Mira Sol', 'Chanson', 'Chanson française et cuivres.', NULL, NULL, 'Cuivres du matin|https://open.spotify.com/album/6102', NULL, '2', 2, 1, 'France', 'Chanson'),
 (3, 'Kora Lumen', 'Musiques du monde', 'Kora, basse et percussions.', NULL, NULL, 'Lumière de sable|https://itunes.apple.com/fr/album/lumiere-de-sable/6103', NULL, '3', 3, 1, 'Mali', 'World');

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

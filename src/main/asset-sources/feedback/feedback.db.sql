-- The feedback issue types (FeedbackDbManager): cs_lans holds each language's groups as JSON
-- ([title, issue id, ...] per group), cs_content each issue's title and answer. An issue
-- without an answer opens the feedback form.
CREATE TABLE cs_lans (language TEXT, notebooks TEXT);
CREATE TABLE cs_content (ID INTEGER PRIMARY KEY, title TEXT, content TEXT);
INSERT INTO cs_lans VALUES ('en', '[["Calls", 1, 2], ["Texts", 3, 4], ["Credits", 5, 91, 93], ["Account", 87, 6]]');
INSERT INTO cs_content VALUES (1, 'Calls drop or sound poor', 'Calls need a steady connection. Move to a stronger Wi-Fi or data signal, close other apps that use the network, and call again.');
INSERT INTO cs_content VALUES (2, 'A call does not go through', '');
INSERT INTO cs_content VALUES (3, 'My texts are not delivered', 'Check that the number has its country code and that you have credits for texts to phones. Texts to [APP_NAME] friends are free.');
INSERT INTO cs_content VALUES (4, 'I can''t send a picture or a voice message', '');
INSERT INTO cs_content VALUES (5, 'Credits are missing after a purchase', 'A purchase can take a few minutes to show. Restart [APP_NAME] and look at your balance again; if it is still missing, write to us.');
INSERT INTO cs_content VALUES (91, 'Credits from an offer did not arrive', 'Offer credits arrive when the offer''s partner confirms that you completed it, which can take up to a day.');
INSERT INTO cs_content VALUES (93, 'I did not get my invite reward', 'The reward comes when your friend activates [APP_NAME] with the link you sent.');
INSERT INTO cs_content VALUES (87, 'I can''t sign in on a new phone', '');
INSERT INTO cs_content VALUES (6, 'How do I change my name or photo?', 'Open More, tap your profile, then edit your name or photo and save.');

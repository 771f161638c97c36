INSERT INTO notes (body)
VALUES ('50% off');

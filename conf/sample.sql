-- brisazo sample rows. Load after schema.sql: mysql brisazo < conf/sample.sql
--
-- Print definition used by ysapUsPrint (openPrint("tmuserid","fix")). ysprMgr looks it up by the
-- logged-in user's division and the prtid, so the print works for users of division 'div1'.
-- tmfile names the template <prtempdir>/tmuserid.prtm (conf/prtemp/tmuserid.prtm).
-- Columns: division, prtid, prtname, tmfile, prclass, req, save, info.
INSERT INTO tbysprdef VALUES('div1', 'tmuserid', 'userlist', 'tmuserid', 'A', '0', '0', 'user list');

-- No counter rows: ysexRbFunc/ysexScFunc insert the first tbyscsjobid/tbyscsscrid row of a
-- server themselves, and a cold-started rbsvr/scsvr resets its own row.
-- No user rows: ysapAdUser adds users.

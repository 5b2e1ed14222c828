-- brisazo tables (MariaDB). Load into an existing database: mysql brisazo < conf/schema.sql
-- Reloading drops every table first, so it gives a clean state.
-- Tables filled by a column-less INSERT keep their columns in the order that INSERT binds.
-- Times written by the code as 'yyyy-mm-dd hh:mm:ss' text are DATETIME; one-character
-- status/flag/class columns read with getDbChar are CHAR(1).

DROP TABLE IF EXISTS tbyscsuser;
DROP TABLE IF EXISTS tbyscslogin;
DROP TABLE IF EXISTS tbyscsjobid;
DROP TABLE IF EXISTS tbyscsscrid;
DROP TABLE IF EXISTS tbyscsrbsub;
DROP TABLE IF EXISTS tbyscsscsub;
DROP TABLE IF EXISTS tbysprdef;
DROP TABLE IF EXISTS tbysprdata;

-- Users: INSERT INTO tbyscsuser VALUES(division, userid, passwd, value, email, work)
CREATE TABLE tbyscsuser (
  division  VARCHAR(32)  NOT NULL,
  userid    VARCHAR(32)  NOT NULL,
  passwd    VARCHAR(64)  NOT NULL,
  value     INT          NOT NULL DEFAULT 0,
  email     VARCHAR(255) NULL,
  work      VARCHAR(255) NULL,
  PRIMARY KEY (division, userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Logged-in users: INSERT INTO tbyscslogin VALUES(division, section, userid, value, email, work, ltime)
CREATE TABLE tbyscslogin (
  division  VARCHAR(32)  NOT NULL,
  section   VARCHAR(32)  NULL,
  userid    VARCHAR(32)  NOT NULL,
  value     INT          NOT NULL DEFAULT 0,
  email     VARCHAR(255) NULL,
  work      VARCHAR(255) NULL,
  ltime     DATETIME     NULL,
  PRIMARY KEY (division, userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Job id counter, one row per rbsvr: INSERT INTO tbyscsjobid VALUES('<svrname>', <jobid>)
CREATE TABLE tbyscsjobid (
  svrname   VARCHAR(32)  NOT NULL,
  jobid     INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (svrname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Script id counter, one row per scsvr: INSERT INTO tbyscsscrid VALUES('<svrname>', <scrid>)
CREATE TABLE tbyscsscrid (
  svrname   VARCHAR(32)  NOT NULL,
  scrid     INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (svrname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Batch jobs. status: '0' waiting, '1' running, '2' ended; code: completion code.
CREATE TABLE tbyscsrbsub (
  jobid     INT          NOT NULL,
  svrname   VARCHAR(32)  NOT NULL,
  status    CHAR(1)      NOT NULL DEFAULT '0',
  flag      CHAR(1)      NOT NULL DEFAULT '0',
  division  VARCHAR(32)  NULL,
  section   VARCHAR(32)  NULL,
  userid    VARCHAR(32)  NULL,
  jobc      CHAR(1)      NULL,
  jobn      VARCHAR(64)  NULL,
  pgm       VARCHAR(128) NULL,
  code      INT          NOT NULL DEFAULT 0,
  it        DATETIME     NULL,
  st        DATETIME     NULL,
  et        DATETIME     NULL,
  PRIMARY KEY (svrname, jobid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Scripts. status: '0' waiting, '1' running, '2' ended; code: completion code.
CREATE TABLE tbyscsscsub (
  scrid     INT          NOT NULL,
  svrname   VARCHAR(32)  NOT NULL,
  status    CHAR(1)      NOT NULL DEFAULT '0',
  flag      CHAR(1)      NOT NULL DEFAULT '0',
  division  VARCHAR(32)  NULL,
  section   VARCHAR(32)  NULL,
  userid    VARCHAR(32)  NULL,
  scrc      CHAR(1)      NULL,
  scrn      VARCHAR(128) NULL,
  scr       VARCHAR(255) NULL,
  code      INT          NOT NULL DEFAULT 0,
  it        DATETIME     NULL,
  st        DATETIME     NULL,
  et        DATETIME     NULL,
  PRIMARY KEY (svrname, scrid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Print definitions: INSERT INTO tbysprdef VALUES(division, prtid, prtname, tmfile, prclass, req, save, info)
-- tmfile is the template name without ".prtm". info must not be NULL (ysprMgr.selectDb copies it).
CREATE TABLE tbysprdef (
  division  VARCHAR(32)  NOT NULL,
  prtid     VARCHAR(32)  NOT NULL,
  prtname   VARCHAR(64)  NULL,
  tmfile    VARCHAR(64)  NOT NULL,
  prclass   CHAR(1)      NULL,
  req       VARCHAR(64)  NULL,
  save      VARCHAR(64)  NULL,
  info      VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (division, prtid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Print data, one row per .tex made:
-- INSERT INTO tbysprdata VALUES(null, division, section, userid, prtname, tranid, txfile,
--                               prclass, req, '00000000', save, info, null)
-- The .tex file is <proutdir>/<tranid><txfile>.tex.
CREATE TABLE tbysprdata (
  dataid    INT          NOT NULL AUTO_INCREMENT,
  division  VARCHAR(32)  NULL,
  section   VARCHAR(32)  NULL,
  userid    VARCHAR(32)  NULL,
  prtname   VARCHAR(64)  NULL,
  tranid    VARCHAR(32)  NOT NULL,
  txfile    VARCHAR(64)  NOT NULL,
  prclass   CHAR(1)      NULL,
  req       VARCHAR(64)  NULL,
  status    CHAR(8)      NOT NULL DEFAULT '00000000',
  save      VARCHAR(64)  NULL,
  info      VARCHAR(255) NULL,
  prtime    VARCHAR(17)  NULL,
  PRIMARY KEY (dataid),
  KEY (division, tranid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

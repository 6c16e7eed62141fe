-- Bundled contact book, src/main/assets/JsphMobileDoctor-Android.db (columns as in database/dao/*Dao.java).
-- Rebuild: rm -f src/main/assets/JsphMobileDoctor-Android.db && python3 -c "import sqlite3; sqlite3.connect('src/main/assets/JsphMobileDoctor-Android.db').executescript(open('src/main/assets-src/contacts.sql', encoding='utf-8').read())"
PRAGMA page_size = 1024;
CREATE TABLE 'EMP_CONTACT' ('EmpID' TEXT PRIMARY KEY NOT NULL ,'EmpName' TEXT,'EmpNamePY' TEXT,'EmpOrgName' TEXT,'MobilePhone' TEXT,'VirtualPhone' TEXT,'MobilePhone2' TEXT,'FamilyPhone' TEXT,'Remark' TEXT);
CREATE TABLE 'ORG_CONTACT' ('OrgID' TEXT PRIMARY KEY NOT NULL ,'OrgName' TEXT,'Phone' TEXT,'OrgNamePY' TEXT,'PID' TEXT,'IsLeaf' TEXT);
INSERT INTO ORG_CONTACT VALUES
 ('110', '内科', '7001', 'NK', '1', 'N'),
 ('11001', '消化内科', '7011,7012', 'XHNK', '110', 'Y'),
 ('11002', '神经内科', '7021', 'SJNK', '110', 'Y'),
 ('120', '外科', '', 'WK', '1', 'N'),
 ('12001', '骨科', '7031', 'GK', '120', 'Y'),
 ('130', '儿科', '7041', 'EK', '1', 'Y'),
 ('210', '超声科', '7101', 'CSK', '2', 'Y'),
 ('220', '病理科', '7111,7112', 'BLK', '2', 'Y'),
 ('310', '医务处', '7201', 'YWC', '3', 'N'),
 ('31001', '医务处质控办', '7202', 'YWCZKB', '310', 'Y'),
 ('320', '财务处', '7211', 'CWC', '3', 'Y');
INSERT INTO EMP_CONTACT VALUES
 ('E101', '陈刚', 'CG', '消化内科', '13800000101', '5101', '', '', ''),
 ('E102', '周芳', 'ZF', '神经内科', '13800000102', '5102', '13600000102', '025-83000102', ''),
 ('E103', '吴磊', 'WL', '骨科', '13800000103', '', '', '', ''),
 ('E104', '孙燕', 'SY', '医务处', '13800000104', '5104', '', '', '');

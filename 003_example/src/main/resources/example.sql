CREATE TABLE DEPT (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(50));
CREATE TABLE EMP (
    ID INT PRIMARY KEY,
    NAME VARCHAR(50),
    SEX VARCHAR(1),
    SALARY DECIMAL(12, 2),
    BONUS DECIMAL(12, 2),
    DEPT_ID VARCHAR(10),
    EMAIL VARCHAR(100)
);
INSERT INTO DEPT VALUES ('D10', 'Sales'), ('D20', 'Research'), ('D30', 'Operations');
INSERT INTO EMP VALUES
    (1, 'Alice', 'F', 5200.00, 500.00, 'D10', 'alice@example.com'),
    (2, 'Bob', 'M', 4100.50, NULL, 'D20', NULL),
    (3, 'Carl', 'M', 3900.00, 100.00, 'D30', 'carl@example.com'),
    (4, 'Dorothea Brown', 'F', 6100.00, NULL, 'D10', 'dorothea@example.com'),
    (5, 'Eve', 'X', -10.00, NULL, 'D99', 'eve-at-example'),
    (6, 'Frank', 'M', 3000.00, 900.00, 'D20', '');

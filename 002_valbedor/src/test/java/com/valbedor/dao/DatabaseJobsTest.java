/*
 * Runs the database layer against an HSQLDB in-memory database opened in DB2 syntax mode. It
 * covers plain, prepared and paged queries on ProductDatabase; insert, update, delete, count and
 * batch calls on two DAO bases; a connection held open by BaseDAO; settings read by
 * DatabaseParams; and the CodeTable, SequenceUtil and DBDialectUtil helpers. createTables builds
 * ITEM and SEQ_ORDER once, and fillItems resets ITEM to rows A, B and C before each test, so every
 * expected count starts from those three rows. Queries return Item beans when a prototype bean is
 * passed, else String[] rows.
 */
package com.valbedor.dao;

import static org.junit.Assert.*;

import com.valbedor.database.ProductDatabase;
import com.valbedor.database.QueryDatabase;
import com.valbedor.dataitem.CodeTable;
import com.valbedor.util.SequenceUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import toolkit.bean.RecordBeanImpl;

public class DatabaseJobsTest {

    /**
     * Used as a prototype: fill ignores its own fields and builds a new Item from the CODE and
     * NAME columns of the current row.
     */
    static class Item implements RecordBeanImpl {
        String code;
        String name;

        Item(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public RecordBeanImpl fill(ResultSet resultSet) throws SQLException {
            return new Item(resultSet.getString("CODE"), resultSet.getString("NAME"));
        }
    }

    static class ItemDAO extends OperateDAO {
        /**
         * Binds code then name from the given index and returns the next free index, so the DAO
         * can bind extra parameters after them; starting at 1 it fills 1 and 2 and returns 3,
         * where an update's where-clause value goes.
         */
        protected int setStatement(int index, RecordBeanImpl bean) throws SQLException {
            database.getPreparedStatement().setString(index++, ((Item) bean).code);
            database.getPreparedStatement().setString(index++, ((Item) bean).name);
            return index;
        }
    }

    static class ValbeDorItemDAO extends ValbeDorDAO {
        /**
         * Same binding as ItemDAO, for the ValbeDorDAO base.
         */
        protected int setStatement(int index, RecordBeanImpl bean) throws SQLException {
            database.getPreparedStatement().setString(index++, ((Item) bean).code);
            database.getPreparedStatement().setString(index++, ((Item) bean).name);
            return index;
        }
    }

    /** A naming service holding the in-memory database under jdbc/valbedor. */
    public static class Naming implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Any call on the data source proxy opens a new connection to the valbedor in-memory
            // database, so only getConnection is meaningful here. The context proxy answers
            // lookup("jdbc/valbedor") with that data source and null for everything else.
            DataSource dataSource = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DataSource.class},
                    (proxy, method, args) -> DriverManager.getConnection("jdbc:hsqldb:mem:valbedor;sql.syntax_db2=true", "SA", ""));
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                    (proxy, method, args) -> "lookup".equals(method.getName()) && "jdbc/valbedor".equals(args[0]) ? dataSource : null);
        }
    }

    /**
     * Setup connection, opened once for the class and reused by fillItems.
     */
    private static Connection connection;

    @BeforeClass
    public static void createTables() throws Exception {
        // sql.syntax_db2=true lets HSQLDB accept the DB2-style SQL used below; SEQ_ORDER starts at
        // 7 so the sequence test can expect 7 and then 8.
        connection = DriverManager.getConnection("jdbc:hsqldb:mem:valbedor;sql.syntax_db2=true", "SA", "");
        try (Statement statement = connection.createStatement()) {
            statement.execute("create table ITEM (CODE varchar(10) primary key, NAME varchar(20))");
            statement.execute("create sequence SEQ_ORDER start with 7");
        }
    }

    @Before
    public void fillItems() throws Exception {
        try (Statement statement = connection.createStatement()) {
            // Tests insert, rename and delete rows, so ITEM is reset to the same three rows before
            // each one.
            statement.execute("delete from ITEM");
            statement.execute("insert into ITEM values ('A', 'apple'), ('B', 'banana'), ('C', 'cherry')");
        }
    }

    @Test
    public void productDatabaseQueriesPlainAndPreparedAndPaged() throws Exception {
        ProductDatabase database = new ProductDatabase();
        assertTrue(database.query("select CODE, NAME from ITEM order by CODE"));
        // Rows come back as a List of String[] in select-column order, and the connection is
        // closed again when the query returns.
        List rows = (List) database.getResultSet();
        assertEquals(3, rows.size());
        assertArrayEquals(new String[] {"B", "banana"}, (String[]) rows.get(1));
        assertFalse(database.isOpen());

        // The last two arguments are 1-based first and last row positions, inclusive: rows 2 to 3
        // of A, B, C are banana and cherry.
        assertTrue(database.query("select NAME from ITEM order by CODE", 2, 3));
        assertEquals("banana", ((String[]) ((List) database.getResultSet()).get(0))[0]);
        assertEquals(2, ((List) database.getResultSet()).size());

        // A prepared query needs open, prepare, bind and close in this order; CODE > 'A' gives B
        // and C, and row 2 alone is cherry.
        database.open();
        database.setPreparedStatement("select NAME from ITEM where CODE > ? order by CODE");
        database.getPreparedStatement().setString(1, "A");
        assertTrue(database.queryPrepared(2, 2));
        assertEquals("cherry", ((String[]) ((List) database.getResultSet()).get(0))[0]);
        database.close();

        // A failing statement returns false and keeps the driver's message, which names the
        // missing table.
        assertFalse(database.query("select * from NO_SUCH_TABLE"));
        assertTrue(database.getMessage().contains("NO_SUCH_TABLE"));
    }

    @Test
    public void operateDaoReadsAndWrites() {
        ItemDAO dao = new ItemDAO();
        // With a prototype bean the rows come back as Items; with null they come back as String[],
        // and the Object[] fills the placeholders.
        List beans = dao.query("select CODE, NAME from ITEM order by CODE", new Item(null, null), null);
        assertEquals("apple", ((Item) beans.get(0)).name);
        List rows = dao.query("select NAME from ITEM where CODE <> ? order by CODE", null, new Object[] {"A"});
        assertEquals("banana", ((String[]) rows.get(0))[0]);
        List page = dao.query("select NAME from ITEM order by CODE", null, null, 3, 3);
        assertEquals("cherry", ((String[]) page.get(0))[0]);
        assertEquals(1, page.size());

        assertTrue(dao.insert("insert into ITEM (CODE, NAME) values (?, ?)", new Item("D", "date")));
        // update binds the Item to the first two placeholders and the extra array after them,
        // renaming D to E; realUpdate returns the row count instead of a boolean.
        assertTrue(dao.update("update ITEM set CODE = ?, NAME = ? where CODE = ?", new Item("E", "elder"), new Object[] {"D"}));
        assertEquals(1, dao.realUpdate("update ITEM set CODE = ?, NAME = ? where CODE = ?", new Item("F", "fig"), new Object[] {"E"}));
        assertTrue(dao.execute("update ITEM set NAME = ? where CODE = ?", new Object[] {"avocado", "A"}));
        assertEquals(2, dao.realExecute("update ITEM set NAME = NAME where CODE in (?, ?)", new Object[] {"A", "B"}));
        assertTrue(dao.delete("delete from ITEM where CODE = ?", new Object[] {"F"}));
        assertEquals(1, dao.realDelete("delete from ITEM where CODE = ?", new Object[] {"C"}));
        // C is already gone, so the second delete matches nothing and reports 0.
        assertEquals(0, dao.realDelete("delete from ITEM where CODE = ?", new Object[] {"C"}));
        // The remaining rows are A (now avocado) and B, so two names contain 'a'. A failing count
        // returns -1, and a duplicate primary key makes insert return false.
        assertEquals(2, dao.count("select count(*) from ITEM where NAME like ?", new Object[] {"%a%"}));
        assertEquals(-1, dao.count("select count(*) from NO_SUCH_TABLE", null));
        assertFalse(dao.insert("insert into ITEM (CODE, NAME) values (?, ?)", new Item("A", "again")));
    }

    @Test
    public void batchIsAllRowsOrNone() {
        ItemDAO dao = new ItemDAO();
        String insert = "insert into ITEM (CODE, NAME) values (?, ?)";
        assertTrue(dao.batchPreparedExecute(insert, Arrays.asList(new Object[] {"X", "x"}, new Object[] {"Y", "y"})));
        // The second batch fails on the duplicate X, and Z from that batch is not kept, so ITEM
        // holds A, B, C, X and Y.
        assertFalse(dao.batchPreparedExecute(insert, Arrays.asList(new Object[] {"Z", "z"}, new Object[] {"X", "again"})));
        assertEquals(5, dao.count("select count(*) from ITEM", null));
        assertEquals(0, dao.count("select count(*) from ITEM where CODE = 'Z'", null));
    }

    @Test
    public void valbeDorDaoReadsAndWrites() throws Exception {
        ValbeDorItemDAO dao = new ValbeDorItemDAO();
        assertTrue(dao.insert("insert into ITEM (CODE, NAME) values (?, ?)", new Item("D", "date")));
        // After D is inserted, CODE > 'B' gives C then D, so index 1 is date.
        List beans = dao.query("select CODE, NAME from ITEM where CODE > ? order by CODE", new Item(null, null), new Object[] {"B"});
        assertEquals("date", ((Item) beans.get(1)).name);
        assertEquals("banana", ((String[]) dao.query("select NAME from ITEM order by CODE", null, null, 2, 2).get(0))[0]);
        assertEquals(1, dao.realUpdate("update ITEM set CODE = ?, NAME = ? where CODE = ?", new Item("E", "elder"), new Object[] {"D"}));
        assertEquals(1, dao.realDelete("delete from ITEM where CODE = ?", new Object[] {"E"}));
        // A clashes with an existing key, so nothing from this batch is kept and the three reset
        // rows remain.
        assertFalse(dao.batchPreparedExecute("insert into ITEM (CODE, NAME) values (?, ?)",
                Arrays.asList(new Object[] {"Z", "z"}, new Object[] {"A", "again"})));
        assertEquals(3, dao.count("select count(*) from ITEM", null));
        assertEquals(-1, dao.count("select count(*) from NO_SUCH_TABLE", null));
    }

    @Test
    public void baseDaoKeepsOneConnectionOpenAcrossCalls() {
        BaseDAO dao = new BaseDAO();
        // openDB keeps one session across calls, so a session-local temporary table declared in
        // one query is still visible in the next. After closeDB the next query runs in a new
        // session where the table does not exist, so it fails.
        dao.openDB();
        assertTrue(dao.database.query("declare local temporary table SESSION_ONLY (X int)"));
        assertTrue(dao.database.isOpen());
        assertTrue(dao.database.query("select count(*) from SESSION.SESSION_ONLY"));
        dao.closeDB();
        assertFalse(dao.database.isOpen());
        assertFalse(dao.database.query("select count(*) from SESSION.SESSION_ONLY"));
    }

    @Test
    public void databaseParamsReadNamedFileElseDefaults() {
        // "querydatabase" names a settings resource that supplies url and user; a name with no
        // resource falls back to defaults with no url.
        DatabaseParams params = new DatabaseParams("querydatabase");
        assertEquals("jdbc:hsqldb:mem:query;sql.syntax_db2=true", params.getUrl());
        assertEquals("SA", params.getUserName());

        DatabaseParams defaults = new DatabaseParams("nosuchdatabase");
        assertEquals("COM.ibm.db2.jdbc.app.DB2Driver", defaults.getDriverName());
        assertEquals(DatabaseParams.JDBC_CONNECT, defaults.getConnectionMode());
        assertEquals(DatabaseParams.WEBSPHERE_CONTEXT_PARAM, defaults.getContextParam());
        assertNull(defaults.getUrl());

        // QueryDatabase uses the querydatabase settings and so connects to the separate mem:query
        // database, where ITEM was never created.
        QueryDatabase queryDatabase = new QueryDatabase();
        assertEquals("Driver='org.hsqldb.jdbc.JDBCDriver',url='jdbc:hsqldb:mem:query;sql.syntax_db2=true'", queryDatabase.toString());
        assertFalse(queryDatabase.query("select * from ITEM"));

        ProductDatabase jndiDatabase = new ProductDatabase();
        // The jndidatabase resource selects a JNDI connection; finding apple shows it reaches the
        // valbedor database that the Naming data source opens.
        jndiDatabase.setResourceName("jndidatabase");
        assertTrue(jndiDatabase.isJNDIConnectType());
        assertTrue(jndiDatabase.query("select NAME from ITEM where CODE = 'A'"));
        assertEquals("apple", ((String[]) ((List) jndiDatabase.getResultSet()).get(0))[0]);
    }

    @Test
    public void codeTableMapsCodesToDescriptions() {
        CodeTable codeTable = new CodeTable("select CODE, NAME from ITEM");
        // initMapping fails with a message until a database is set; afterwards each CODE maps to
        // its NAME, and an unknown code gives null.
        assertFalse(codeTable.initMapping());
        assertEquals("未设置数据库连接", codeTable.getMessage());
        codeTable.setDatabase(new ProductDatabase());
        assertTrue(codeTable.initMapping());
        assertEquals("banana", codeTable.getDescription("B"));
        assertNull(codeTable.getDescription("Q"));
    }

    @Test
    public void sequenceGivesNextValueLeftPadded() {
        ProductDatabase database = new ProductDatabase();
        // The next value is left-padded with zeros to the given width, 7 becoming "0007"; without
        // a width 8 comes back unpadded. The connection is closed afterwards, and an unknown
        // sequence gives an empty string.
        assertEquals("0007", SequenceUtil.getSequence(database, "SEQ_ORDER", 4));
        assertEquals("8", SequenceUtil.getSequence(database, "SEQ_ORDER"));
        assertFalse(database.isOpen());
        assertEquals("", SequenceUtil.getSequence(database, "NO_SUCH_SEQ"));
    }

    @Test
    public void dialectFragmentsForDb2AndOracle() {
        // Each helper returns an SQL fragment for the given database type constant; decimal
        // returns null when given 2.
        assertEquals(" current timestamp ", DBDialectUtil.getCurrentTimeStamp(DBDialectUtil.DB_TYPE_DB2));
        assertEquals(" to_timestamp(?,'YYYY-MM-DD HH24:MI:SS.ff9') ", DBDialectUtil.getTimeStampCond(DBDialectUtil.DB_TYPE_ORACLE));
        assertEquals("to_char(T,'YYYY-MM-DD.HH24:MI:SS.ff9')", DBDialectUtil.formartTimeStamp("T", DBDialectUtil.DB_TYPE_ORACLE));
        assertEquals("ts_fmt(T,'yyyymmdd')", DBDialectUtil.getDayByTS("T", DBDialectUtil.DB_TYPE_DB2));
        assertEquals("char", DBDialectUtil.getToCharMethod(DBDialectUtil.DB_TYPE_DB2));
        assertEquals("", DBDialectUtil.getBigIntMethod(DBDialectUtil.DB_TYPE_ORACLE));
        assertEquals("to_number", DBDialectUtil.decimal(DBDialectUtil.DB_TYPE_ORACLE));
        assertNull(DBDialectUtil.decimal(2));
    }
}

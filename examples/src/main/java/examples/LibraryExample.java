/*
 * Defines a DAO for a MERCHANT table on top of OperateDAO and uses it to create the table, insert
 * two rows and list them. It then loads the same columns into a CodeTable and looks up one id.
 * Merchant serves both as the row bound by setStatement and, through fill, as the object that
 * turns each result row into a new Merchant.
 */
package examples;

import com.valbedor.dao.OperateDAO;
import com.valbedor.database.ProductDatabase;
import com.valbedor.dataitem.CodeTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import toolkit.bean.RecordBeanImpl;

/**
 * Uses the valbedor library as a caller would: a small DAO over the database that
 * database.properties names (in-memory HSQLDB), and a code table read from it.
 */
public class LibraryExample {

    static class Merchant implements RecordBeanImpl {
        String id;
        String name;

        Merchant(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Returns a new Merchant on each call instead of changing this one, so the empty Merchant
         * passed to query is never altered.
         */
        public RecordBeanImpl fill(ResultSet resultSet) throws SQLException {
            return new Merchant(resultSet.getString("MER_ID"), resultSet.getString("MER_NAME"));
        }
    }

    static class MerchantDAO extends OperateDAO {
        /**
         * Binds id and then name starting at the given index and returns the next free index, in
         * the same order as the placeholders in the insert: starting at 1, it binds 1 and 2 and
         * returns 3. A bean that is not a Merchant fails the cast.
         */
        protected int setStatement(int index, RecordBeanImpl bean) throws SQLException {
            PreparedStatement statement = database.getPreparedStatement();
            statement.setString(index++, ((Merchant) bean).id);
            statement.setString(index++, ((Merchant) bean).name);
            return index;
        }

        boolean createTable() {
            return execute("create table MERCHANT (MER_ID varchar(15) primary key, MER_NAME varchar(40))", null);
        }

        boolean add(Merchant merchant) {
            return insert("insert into MERCHANT (MER_ID, MER_NAME) values (?, ?)", merchant);
        }

        List findAll() {
            // The empty Merchant only supplies fill; the null last argument means no values are
            // bound.
            return query("select MER_ID, MER_NAME from MERCHANT order by MER_ID", new Merchant(null, null), null);
        }
    }

    public static void main(String[] args) {
        MerchantDAO dao = new MerchantDAO();
        dao.createTable();
        dao.add(new Merchant("808080060899251", "Example Books"));
        dao.add(new Merchant("808080060899252", "Example Coffee"));
        for (Object row : dao.findAll()) {
            Merchant merchant = (Merchant) row;
            System.out.println("merchant " + merchant.id + " = " + merchant.name);
        }

        CodeTable codeTable = new CodeTable("select MER_ID, MER_NAME from MERCHANT");
        codeTable.setDatabase(new ProductDatabase());
        // The description is looked up with an MER_ID inserted above; when initMapping returns
        // false, getMessage is printed instead.
        if (codeTable.initMapping()) {
            System.out.println("code table: 808080060899252 -> " + codeTable.getDescription("808080060899252"));
        } else {
            System.out.println("code table failed: " + codeTable.getMessage());
        }
    }
}

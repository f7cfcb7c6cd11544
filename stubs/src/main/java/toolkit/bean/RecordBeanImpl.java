/*
 * Stand-in for the record-bean type of the "toolkit" library (outside code that is not
 * available). DbOperator hands each row of a query to the record bean that was set and
 * keeps the bean this returns.
 */
package toolkit.bean;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RecordBeanImpl {

    /**
     * Makes a new bean holding the current row of the result set.
     */
    RecordBeanImpl fill(ResultSet resultSet) throws SQLException;
}

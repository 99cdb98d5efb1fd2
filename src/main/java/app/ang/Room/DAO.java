package app.ang.Room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DAO {

    /**
     * Returns the row id SQLite assigns to the new row.
     */
    @Insert
    Long insert(MyData data);

    @Update
    void update(MyData data);

    // Updates only the row whose id matches the last argument
    @Query("update MyData set user_number = :n, user_date = :d, user_start = :f, user_end = :t, user_pre = :s, user_relax_start = :rf, user_arrive = :fin where id = :is")
    void update(String n,String d,String f,String t,String s, String rf, String fin,int is);

    @Delete
    void delete(MyData data);

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM MyData WHERE id = :userId")
    MyData getUser(int userId);

    // 누적된 row 의 개수를 count >> if count == 0? 비어있다 : 차있다
    @Query("SELECT COUNT(*) FROM MyData")
    int Count_Row();

    // 1 if at least one row exists, otherwise 0
    @Query("select exists (select * from MyData LIMIT 1)")
    int emptyCk();

    /**
     * Deleting an id that has no row changes nothing.
     */
    @Query("DELETE FROM MyData WHERE id = :userId")
    void deleteUser(int userId);

    /**
     * Counts only rows whose id is not null.
     */
    @Query("SELECT COUNT(id) FROM MyData")
    int getCount();

    // 1 if at least one row exists, otherwise 0
    @Query("select exists (select * from MyData LIMIT 1)")
    int empty();

    /**
     * Row with the largest id, or null when the table is empty.
     */
    @Query("SELECT * FROM MyData ORDER BY id DESC LIMIT 1")
    MyData getLastStatus();

    @Query("SELECT * FROM MyData")
    List<MyData> getAllUsers();

    @Query("SELECT * FROM MyData ORDER BY id DESC ")
    List<MyData> getAllUsersDesc();

}

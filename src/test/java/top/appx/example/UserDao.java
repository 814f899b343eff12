/*
 * Data layer contract that MemoryUserDao fulfils; through the Dao suffix rule its implementation
 * is registered under the name UserDao.
 */
package top.appx.example;

import java.util.List;

/**
 * 示例数据层接口
 */
public interface UserDao {
    void add(User user);

    List<User> list();
}

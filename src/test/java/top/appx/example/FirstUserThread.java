/*
 * Registers as a source under its own class name, since it matches neither the Impl nor the Dao
 * rule. It runs on the thread named firstUser once its userDao is injected. It adds an admin user,
 * who gets id 1 when it runs before any request adds a user; the age is left at 0.
 */
package top.appx.example;

import java.sql.Timestamp;

import top.appx.espring.annotation.Autowired;
import top.appx.espring.annotation.ServerThread;
import top.appx.espring.annotation.Source;

/**
 * 示例服务线程 - 启动时添加第一个用户
 */
@Source
@ServerThread("firstUser")
public class FirstUserThread implements Runnable {
    @Autowired
    private UserDao userDao;

    @Override
    public void run() {
        User user = new User();
        user.setName("admin");
        user.setCreated(new Timestamp(System.currentTimeMillis()));
        userDao.add(user);
    }
}

/*
 * Keeps users in a list in memory and takes each new id as the current size plus one. add is
 * synchronized so two concurrent adds cannot get the same id. list returns the live list itself,
 * so callers see later additions, and the copy-on-write list lets iteration go on while users are
 * added.
 */
package top.appx.example;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import top.appx.espring.annotation.Source;

/**
 * 示例数据层 - 用户保存在内存中，按XXXDao接口注册为UserDao
 */
@Source
public class MemoryUserDao implements UserDao {
    private List<User> users = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void add(User user) {
        user.setId(users.size() + 1);
        users.add(user);
    }

    @Override
    public List<User> list() {
        return users;
    }
}

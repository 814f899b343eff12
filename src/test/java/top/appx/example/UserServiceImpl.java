/*
 * Registers as UserService through the Impl rule and passes add and list straight to the injected
 * UserDao. get searches the stored users for a matching id and returns null when none matches,
 * which the controller turns into an error result.
 */
package top.appx.example;

import java.util.List;

import top.appx.espring.annotation.Autowired;
import top.appx.espring.annotation.Source;

/**
 * 示例业务层 - 按XXXImpl形式注册为UserService
 */
@Source
public class UserServiceImpl implements UserService {
    @Autowired
    private UserDao userDao;

    @Override
    public void add(User user) {
        userDao.add(user);
    }

    @Override
    public List<User> list() {
        return userDao.list();
    }

    @Override
    public User get(int id) {
        for (User user : userDao.list()) {
            // The stored Integer id is unboxed for the comparison; each stored user got its id
            // from the DAO's add, so a user with no id never reaches this check.
            if (user.getId() == id) {
                return user;
            }
        }
        return null;
    }
}

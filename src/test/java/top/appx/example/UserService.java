/*
 * Business layer contract; UserServiceImpl is registered under this name, and both controllers
 * inject it by this type name.
 */
package top.appx.example;

import java.util.List;

/**
 * 示例业务层接口
 */
public interface UserService {
    void add(User user);

    List<User> list();

    User get(int id);
}

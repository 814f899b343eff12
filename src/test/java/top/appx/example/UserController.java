/*
 * Handles /user.do and /user requests, choosing the method by the action parameter. save is
 * reached through its @Action name add, and list, get and home through their method names. All of
 * them go through the injected UserService.
 */
package top.appx.example;

import java.util.List;

import javax.servlet.http.HttpSession;

import top.appx.espring.annotation.Action;
import top.appx.espring.annotation.Autowired;
import top.appx.espring.annotation.Controller;
import top.appx.espring.annotation.RequestParam;
import top.appx.espring.ex.ESpringException;

/**
 * 示例控制层 - /user.do?action=...
 */
@Controller("/user")
public class UserController {
    @Autowired
    private UserService userService;

    @Action("add")
    public void save(User user, HttpSession session) {
        userService.add(user);
        // The id is set by the DAO during add, so it has to be read after the add call.
        session.setAttribute("lastUser", user.getId());
    }

    public List<User> list() {
        return userService.list();
    }

    public User get(@RequestParam(value = "id", required = true) int id) {
        User user = userService.get(id);
        if (user == null) {
            // The exception message becomes the msg of the error JSON, for example "no user with
            // id 999".
            throw new ESpringException("no user with id " + id);
        }
        return user;
    }

    public String home() {
        // Returning a string triggers a redirect; the Location header ends with
        // /user.do?action=list.
        return "user.do?action=list";
    }
}

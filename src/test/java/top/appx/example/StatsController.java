/*
 * Has no controller path and is reached only through the class path /stats plus the method path
 * /count, with format=json as a required parameter. The user count it returns is sent as a bare
 * number, as in "3".
 */
package top.appx.example;

import top.appx.espring.annotation.Autowired;
import top.appx.espring.annotation.Controller;
import top.appx.espring.annotation.RequestMapping;

/**
 * 示例控制层 - 无路径，按@RequestMapping路由：/stats/count.do?format=json
 */
@Controller
@RequestMapping("/stats")
public class StatsController {
    @Autowired
    private UserService userService;

    @RequestMapping(value = "/count", params = "format=json")
    public int count() {
        return userService.list().size();
    }
}

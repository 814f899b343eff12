/*
 * Passes paths that have a dot but no .do ending down the chain, and dispatches the rest to
 * controller objects in InitMethod.controllerList once init has run InitMethod.init(). doFilter
 * strips the extension and first looks for a method whose class and method @RequestMapping values
 * join to the path and whose params condition holds. Failing that, it takes a controller whose
 * @Controller values list the path and picks a method by the action parameter. Arguments are built
 * from servlet objects, @RequestParam-named String/int/Integer parameters, or entities filled
 * through setters. The result is written as JSON or, for a String return, sent as a redirect.
 */
package top.appx.espring.filter;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import top.appx.espring.InitMethod;
import top.appx.espring.annotation.Action;
import top.appx.espring.annotation.Controller;
import top.appx.espring.annotation.RequestMapping;
import top.appx.espring.annotation.RequestParam;
import top.appx.espring.ex.ESpringException;
import top.appx.espring.vo.ResultVO;

/**
 * 请求处理过滤器 - 入口
 */
@WebFilter("/*")
public class MainFilter implements Filter {
    Logger Log = Logger.getLogger(MainFilter.class.getName());
    // Timestamp序列化格式
    private static SerializeConfig mapping = new SerializeConfig();

    static {
        // Runs once at class load, so each serialization that passes mapping writes Timestamp
        // values as formatted text in this pattern instead of fastjson's default form.
        mapping.put(Timestamp.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss"));
    }

    // 容器初始化 加载类
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Log.debug("espring启动");
        try {
            InitMethod.init();
        } catch (Exception e) {
            // Wrapping the failure in a ServletException makes the container refuse to put the
            // filter into service rather than route requests with a half-loaded controller list.
            throw new ServletException("初始化出错", e);
        }
    }

    /**
     * 主要的执行逻辑
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        // The casts assume an HTTP container; any other request type fails here with a
        // ClassCastException.
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        String path = req.getServletPath();
        /**
         * 带扩展名且不是.do的请求（如jsp、html等文件）不由此处处理
         */
        if (path.contains(".") && !path.endsWith(".do")) {
            // For example "/index.jsp" or "/css/a.css" reaches the next filter or servlet
            // untouched.
            filterChain.doFilter(servletRequest, servletResponse);// 直接向下走
            return;
        }
        if (path.contains(".")) {
            // Cuts at the first dot, so "/user/list.do" becomes "/user/list" and "/a.b.do" becomes
            // "/a".
            path = path.substring(0, path.indexOf("."));
        }

        // Has to run before the first getParameter call, because the container ignores the
        // encoding once parameters have been parsed.
        req.setCharacterEncoding("utf-8");
        String action = req.getParameter("action");
        Method m = null;
        List<Object> paramValues = new ArrayList();
        Class c = null;
        Object obj = null;
        for (Object obj1 : InitMethod.controllerList) {
            Class<?> c1 = obj1.getClass();
            if (!c1.isAnnotationPresent(Controller.class)) {
                continue;
            }
            // @RequestMapping：类上的前缀加方法上的路由等于请求路径，且满足params条件
            RequestMapping prefix = c1.getAnnotation(RequestMapping.class);
            for (Method method1 : c1.getMethods()) {
                RequestMapping rm = method1.getAnnotation(RequestMapping.class);
                // Class and method values are joined with no slash handling: "/user" + "/list"
                // matches "/user/list", but "/user" + "list" gives "/userlist".
                if (rm == null || !((prefix == null ? "" : prefix.value()) + rm.value()).equals(path)) {
                    continue;
                }
                // For params "request=user" this yields "request"; an empty params yields "" and
                // the isEmpty test below accepts the method.
                String paramName = rm.params().split("=")[0];
                // Exact text comparison, so "request=user" matches only when the request parameter
                // request equals "user".
                if (rm.params().isEmpty() || rm.params().equals(paramName + "=" + req.getParameter(paramName))) {
                    // There is no break here, so when several methods match, the last one in
                    // getMethods order (which is unspecified) is used.
                    c = c1;
                    obj = obj1;
                    m = method1;
                }
            }
            // Stops scanning controllers at the first one whose @RequestMapping method matched.
            if (m != null) {
                break;
            }
            // Fallback routing: the class is selected while m stays null, so the method is chosen
            // later from the action parameter. The outer loop keeps going, so a later controller
            // with a matching @RequestMapping method replaces c and obj.
            Controller controller = c1.getAnnotation(Controller.class);
            for (String str : controller.value()) {
                if (str.equals(path)) {
                    c = c1;
                    obj = obj1;
                    break;
                }
                if (c != null) {
                    break;
                }
            }
        }
        // No controller claimed the path, so the request continues down the chain unchanged.
        if (c == null) {
            System.out.println("doFilterChain");
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // An @Action method whose value equals action wins at once. Otherwise a method not
        // declared by Object whose Java name equals action is used, and a later one overrides it.
        // A missing action (null) matches neither case.
        if (c.isAnnotationPresent(Controller.class) && m == null) {
            for (Method method1 : c.getMethods()) {
                if (method1.isAnnotationPresent(Action.class)) {
                    Action actionAnnotation = method1.getAnnotation(Action.class);
                    if (actionAnnotation.value().equals(action)) {
                        m = method1;
                        break;
                    }
                } else {
                    if (method1.getDeclaringClass() != Object.class && method1.getName().equals(action)) {
                        m = method1;
                    }
                }
            }
        }
        // Set before getWriter so the writer uses UTF-8.
        resp.setContentType("application/json;charset=utf-8");
        PrintWriter out = resp.getWriter();
        if (m == null) {
            // Sent with the default status; for example a missing action gives "not found the
            // action:null".
            out.print(JSONObject.toJSONString(ResultVO.error("not found the action:" + action)));
            return;
        }
        // Both arrays are indexed by parameter position, so anss[i] holds the annotations of
        // typs[i].
        Annotation[][] anss = m.getParameterAnnotations();
        Class<?>[] typs = m.getParameterTypes();

        for (int i = 0; i < typs.length; i++) {
            Class c1 = typs[i];
            Log.debug("参数:" + c1);
            if (c1.equals(HttpServletRequest.class)) {
                paramValues.add(req);
            } else if (c1.equals(HttpServletResponse.class)) {
                paramValues.add(resp);
            } else if (c1.equals(HttpSession.class)) {
                // Passing true creates a session when the request has none, so the handler never
                // receives null.
                paramValues.add(req.getSession(true));
            } else {
                // Without @RequestParam the name stays "" and required stays false, so
                // simple-typed values are looked up under the empty name.
                String parmName = "";
                boolean required = false;
                for (Annotation an : anss[i]) {
                    if (an.annotationType().equals(RequestParam.class)) {
                        RequestParam requestParam = (RequestParam) an;
                        parmName = requestParam.value();
                        required = requestParam.required();
                    }
                }
                System.out.println("参数名称:" + parmName);

                if (c1.equals(String.class) || c1.equals(int.class) || c1.equals(Integer.class)) {
                    String pv = req.getParameter(parmName);
                    // Stops with a JSON error before the handler runs, for example "必须提供参数 'id'"
                    // when id is absent.
                    if (required && pv == null) {
                        out.print(JSONObject.toJSONString(ResultVO.error("必须提供参数 '" + parmName + "'")));
                        return;
                    }
                    if (c1.equals(String.class)) {
                        paramValues.add(pv);
                    } else if (c1.equals(int.class)) {
                        if (pv == null) {
                            // An absent int becomes 0, while a boxed Integer becomes null below.
                            paramValues.add(0);
                        } else {
                            // Values such as "" or "abc" throw NumberFormatException here, outside
                            // the try blocks, so it leaves doFilter as is.
                            paramValues.add(Integer.parseInt(pv));
                        }

                    } else if (c1.equals(Integer.class)) {
                        if (pv == null) {
                            paramValues.add(null);
                        } else {
                            paramValues.add(Integer.parseInt(pv));
                        }

                    }
                } else {
                    // Every other type, primitives like long included, is treated as an entity;
                    // when newInstance fails, that error is wrapped in an ESpringException.
                    Log.debug("识别为entity:::" + c1);
                    try {
                        Method[] methods = c1.getMethods();
                        // Needs an accessible no-argument constructor.
                        Object entity = c1.newInstance();
                        for (Method method : methods) {
                            System.out.println(method);
                            if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1) {
                                continue;
                            }

                            String paramName = method.getName().substring(3);
                            System.out.println(paramName);
                            // "setUserName" gives "UserName" and then "userName", the request
                            // parameter name read for that setter.
                            paramName = (paramName.charAt(0) + "").toLowerCase() + paramName.substring(1);
                            String valueStr = req.getParameter(paramName);
                            // An absent parameter leaves the field at whatever the constructor
                            // set.
                            if (valueStr == null) {
                                continue;
                            }
                            Object value = null;
                            Class<?> t = method.getParameterTypes()[0];
                            if (t.equals(String.class)) {
                                value = req.getParameter(paramName);

                            } else if (t.equals(Integer.class) || t.equals(int.class)) {
                                // An empty string leaves Integer, int and Timestamp fields unset,
                                // while String fields receive "" as-is.
                                if (valueStr.length() != 0) {
                                    value = Integer.parseInt(valueStr);
                                }
                            } else if (t.equals(Timestamp.class)) {
                                if (valueStr.length() != 0) {
                                    // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...]
                                    // form and throws IllegalArgumentException for anything else.
                                    value = Timestamp.valueOf(valueStr);
                                }
                            }
                            // Setters whose parameter type is not handled above, or whose value
                            // was empty, are skipped.
                            if (value != null) {
                                method.invoke(entity, value);
                            }
                        }
                        paramValues.add(entity);
                    } catch (Exception ex) {
                        // Raised from doFilter itself rather than from the handler, so it is not
                        // turned into the JSON error reply below.
                        throw new ESpringException(ex);
                    }
                }
            }
        }

        try {
            // paramValues was filled in parameter order, so it lines up with the method signature.
            Object result = m.invoke(obj, paramValues.toArray());
            Class rt = m.getReturnType();
            // Matches void.class by its name.
            if (rt.getName().equals("void")) {
                out.print(JSONObject.toJSONString(ResultVO.success()));

            } else if (rt.equals(String.class) && result != null) {
                // Any non-null String return is a redirect target, so a handler cannot return
                // plain text as the body.
                resp.sendRedirect(result.toString());// 重定向
            } else if (result != null) {
                // A null result from a non-void method writes nothing, leaving an empty body.
                out.print(JSONObject.toJSONString(result, mapping));
            }
        } catch (IllegalAccessException e) {
            throw new ServletException(e);
        } catch (InvocationTargetException e) {
            // 如果是自定义异常，则直接返回错误信息
            if (!(e.getTargetException() instanceof ESpringException)) {
                // 其他异常向上抛出
                throw new ServletException(e);
            }
            // The response keeps its default status; only the JSON body reports the failure.
            out.print(JSONObject.toJSONString(ResultVO.error(e.getTargetException().getMessage())));
        }
    }

    /**
     * Only logs; no controller or InitMethod state is released.
     */
    @Override
    public void destroy() {
        System.out.println("destroy");
    }
}

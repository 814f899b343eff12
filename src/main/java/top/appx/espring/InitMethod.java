/*
 * Scans the classpath directories for compiled classes and creates one instance of each class
 * marked @Source or @Controller. It then fills @Autowired fields from the registry of sources.
 * Finally it starts a thread for each source marked @ServerThread. Every object is created before
 * any field is injected, so a field can refer to any source whatever the scan order. Threads start
 * only after injection, so run() sees wired fields. The results are kept in the static sourceCache
 * and controllerList, and init() adds to them on each call.
 */
package top.appx.espring;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

import top.appx.espring.annotation.Autowired;
import top.appx.espring.annotation.Controller;
import top.appx.espring.annotation.ServerThread;
import top.appx.espring.annotation.Source;
import top.appx.zutil.StringUtil;

/**
 * 初始化 - 扫描web应用的类，注册@Source资源，创建@Controller对象，注入@Autowired属性，启动@ServerThread线程
 */
public class InitMethod {
    private static Logger Log = Logger.getLogger(InitMethod.class.getName());
    // 已注册的资源 名称 -> 对象
    public static Map<String, Object> sourceCache = new HashMap<>();
    // 控制层对象
    public static List<Object> controllerList = new ArrayList<>();

    public static void init() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        // Asking for the empty resource name yields the classpath roots, and only directory roots
        // use the file protocol; an IOException here leaves init() without registering anything.
        Enumeration<URL> roots = loader.getResources("");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (!root.getProtocol().equals("file")) {
                continue;// jar等其他位置不扫描
            }
            Path base = Paths.get(root.toURI());
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Paths are made relative to the root, so for example
                    // top/appx/example/User.class becomes the class name top.appx.example.User.
                    String name = base.relativize(file).toString();
                    if (name.endsWith(".class")) {
                        name = name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.');
                        // Passing false loads each class without running its static initializers;
                        // only the newInstance calls below initialize the annotated ones.
                        classes.add(Class.forName(name, false, loader));
                    }
                }
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Source.class)) {
                String name = sourceName(c);
                Log.debug("注册资源:" + name + " -> " + c.getName());
                // A second source with the same name replaces the first in the map, and the winner
                // depends on the order of the directory walk.
                sourceCache.put(name, c.newInstance());
            }
            if (c.isAnnotationPresent(Controller.class)) {
                Log.debug("注册控制层:" + c.getName());
                controllerList.add(c.newInstance());
            }
        }
        for (Object obj : sourceCache.values()) {
            autowire(obj);
        }
        for (Object obj : controllerList) {
            autowire(obj);
        }
        for (Object obj : sourceCache.values()) {
            ServerThread serverThread = obj.getClass().getAnnotation(ServerThread.class);
            if (serverThread != null) {
                // A class marked @ServerThread must implement Runnable for this cast, and the
                // annotation value names the thread (the example uses firstUser).
                new Thread((Runnable) obj, serverThread.value()).start();
            }
        }
    }

    /**
     * 资源的注册名称：注解上的名称；XXXImpl形式的类取其接口名；否则向上查找XXXDao形式的接口；最后取类名
     */
    private static String sourceName(Class<?> c) {
        String name = c.getAnnotation(Source.class).value();
        if (!StringUtil.isNullOrEmpaty(name)) {
            return name;
        }
        // For example, UserServiceImpl registers under UserService, the simple name of its first
        // interface.
        if (c.getSimpleName().endsWith("Impl") && c.getInterfaces().length > 0) {
            return c.getInterfaces()[0].getSimpleName();
        }
        // Walks up the superclass chain, so MemoryUserDao registers as UserDao through its own
        // interface.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Class<?> i : k.getInterfaces()) {
                if (i.getSimpleName().endsWith("Dao")) {
                    return i.getSimpleName();
                }
            }
        }
        return c.getSimpleName();
    }

    /**
     * 按@Autowired上的名称（未设置时取属性类型的类名）从sourceCache中注入
     */
    private static void autowire(Object obj) throws IllegalAccessException {
        // Only fields declared on the object's own class are scanned; fields inherited from
        // superclasses are not injected.
        for (Field field : obj.getClass().getDeclaredFields()) {
            Autowired autowired = field.getAnnotation(Autowired.class);
            if (autowired == null) {
                continue;
            }
            // A field of type UserService with no annotation value looks up "UserService"; a name
            // with no registered source sets the field to null.
            String name = StringUtil.isNullOrEmpaty(autowired.value()) ? field.getType().getSimpleName() : autowired.value();
            field.setAccessible(true);
            field.set(obj, sourceCache.get(name));
        }
    }
}

/*
 * Holds a user as plain getters and setters, which the framework fills from request parameters
 * (name, age, created). id is an Integer and stays null until the DAO assigns it; age is a
 * primitive and defaults to 0. When serialized, keys appear in alphabetical order.
 */
package top.appx.example;

import java.sql.Timestamp;

/**
 * 示例实体 - 用户
 */
public class User {
    private Integer id;
    private String name;
    private int age;
    private Timestamp created;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }
}

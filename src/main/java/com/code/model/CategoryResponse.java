/*
 * Gson shape of the category answer: a status flag, a message and the category list.
 */
package com.code.model;

import java.util.List;

public class CategoryResponse {
    public boolean status;
    public String message;
    public List<CategoryItem> data;

    public static class CategoryItem {
        public String id;
        public String name;
    }
}

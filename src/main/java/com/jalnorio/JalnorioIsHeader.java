package com.jalnorio;

import java.util.List;

/** HTTP headers for the next downloads: parallel lists of names and values, or null for none. */
public class JalnorioIsHeader {
    public static List<String> header_key_list;
    public static List<String> header_value_list;
}

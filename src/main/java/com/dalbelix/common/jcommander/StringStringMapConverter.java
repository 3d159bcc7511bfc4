package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;

import java.util.HashMap;
import java.util.Map;

/** Converter from strings into maps.  This is coded pusposely fragily.
 * Empty names or value will not work.  Child strings that can't be split
 * on -> into exactly two parts are rejected. */
public class StringStringMapConverter
   implements IStringConverter<Map<String, String>> {

  @Override
  public Map<String, String> convert(String s) {
    if (null == s || 0 == s.length()
        || s.charAt(0) != '{' || s.charAt(s.length() - 1) != '}') {
      throw new ParameterException("Map with format {k1->v1, k2->v2, ...} " +
            "expected, but \"" + s + "\" found");
    }

    String contents = s.substring(1, s.length() - 1);
    Map<String, String> map = new HashMap<String, String>();
    // Elements are not trimmed, so "{a->b, c->d}" maps " c" to "d". "{}" is rejected because its
    // single empty element has no arrow. A repeated key keeps its last value.
    for (String element : contents.split(",")) {
      String[] parts = element.split("->");
      if (2 == parts.length) {
        map.put(parts[0], parts[1]);
      } else {
        throw new ParameterException(element + " doesn't have form left->right");
      }
    }

    return map; 
  }
}

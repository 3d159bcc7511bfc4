/*
 * Wraps every command-line string unchanged as a present Option, with no parsing or validation.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.dalbelix.common.Option;

public class StringOptionConverter implements IStringConverter<Option<String>> {
  @Override
  public Option<String> convert(String s) {
    return Option.some(s);
  }
}

/*
 * Converts a command-line string to an Integer with JCommander's stock integer converter, which
 * labels errors with this option's name, and wraps it as a present Option.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.converters.BaseConverter;
import com.beust.jcommander.converters.IntegerConverter;
import com.dalbelix.common.Option;

/** JCommander converter from strings to Option[Integer]. */
public class IntegerOptionConverter extends BaseConverter<Option<Integer>> {
  @Override
  public Option<Integer> convert(String s) {
    return Option.some(new IntegerConverter(getOptionName()).convert(s));
  }

  public IntegerOptionConverter(String optname) { super(optname); }
}

/*
 * Parses like VersionNumberConverter but returns the Option itself, which is always present here,
 * because an unparseable string raises ParameterException instead of giving an empty Option.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;
import com.dalbelix.common.Option;
import com.dalbelix.common.VersionNumber;

public class VersionNumberOptionConverter
  implements IStringConverter<Option<VersionNumber>> {
  @Override
  public Option<VersionNumber> convert(String s) {
    Option<VersionNumber> optvn = VersionNumber.newInstance(s);
    if (optvn.isSome()) return optvn;
    throw new ParameterException("Cannot parse " + s + " as a version number");
  }
}

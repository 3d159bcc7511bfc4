/*
 * Parses a version number through VersionNumber.newInstance, unwrapping the result when present
 * and raising ParameterException naming the input when parsing yields nothing.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;
import com.dalbelix.common.Option;
import com.dalbelix.common.VersionNumber;

public class VersionNumberConverter implements IStringConverter<VersionNumber> {
  @Override
  public VersionNumber convert(String s) {
    Option<VersionNumber> optvn = VersionNumber.newInstance(s);
    if (optvn.isSome()) return optvn.unwrap();
    throw new ParameterException("Cannot parse " + s + " as a version number");
  }
}

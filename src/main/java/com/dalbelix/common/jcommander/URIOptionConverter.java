/*
 * Applies URIConverter's blox-URI checks and wraps the accepted URI as a present Option;
 * rejections propagate as ParameterException.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.dalbelix.common.Option;

import java.net.URI;

public class URIOptionConverter implements IStringConverter<Option<URI>> {
  @Override
  public Option<URI> convert(String value) {
    assert value != null;
    return Option.some(new URIConverter().convert(value));
  }
}

/*
 * Parses and validates a server URI, accepting only the blox scheme with both a host and an
 * explicit port, and reporting every rejection, syntax errors included, as ParameterException.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;

import java.net.URI;
import java.net.URISyntaxException;

public class URIConverter implements IStringConverter<URI> {
  @Override
  public URI convert(String value) {
    assert value != null;

    try {
      URI result = new URI(value);
      String scheme = result.getScheme();
      String host = result.getHost();
      int port = result.getPort();

      if (scheme == null) {
        throw new ParameterException("no URI scheme " + result);
      } else if (!scheme.equals("blox")) {
        throw new ParameterException("unsupported URI scheme " + scheme + ". (Only blox:// URIs are supported.)");
      } else if (host == null) {
        throw new ParameterException("no URI host " + result);
      } else if (port < 0) {
        throw new ParameterException("no URI port " + result);
      } else if (port > 65535) {
        throw new ParameterException("URI port is too large " + result);
      } else {
        return new URI(value);
      }
    } catch (URISyntaxException use) {
      throw new ParameterException(use.getMessage());
    }
  }
}

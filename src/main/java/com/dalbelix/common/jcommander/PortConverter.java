/*
 * Parses a port number, accepting only 0 to 65535; "-1", "70000" and text such as "abc" all become
 * ParameterException, the last carrying NumberFormatException's message.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;

public class PortConverter implements IStringConverter<Integer> {
  @Override
  public Integer convert(String value) {
    assert value != null;

    try {
      int port = Integer.parseInt(value);

      if (port < 0) {
        throw new ParameterException("negative port number " + port);
      } else if (port > 65535) {
        throw new ParameterException("port number " + port + " is too large");
      } else {
        return port;
      }
    } catch (NumberFormatException nfe) {
      throw new ParameterException(nfe.getMessage());
    }
  }
}

/*
 * Checks the protobuf option extensions in Options. Values set on FieldOptions and MessageOptions
 * survive serialising and parsing with a registry that knows the extensions. The descriptor lists
 * the extensions in a fixed order with the expected field numbers.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.protocol.blox.Options;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestOptions {
  /**
   * Option values survive a round trip only when the registry knows the extensions; the typed
   * getters then read them back.
   */
  @Test public void roundTrip() throws Exception {
    ExtensionRegistry registry = ExtensionRegistry.newInstance();
    // Without this registration, parseFrom keeps the extension bytes as unknown fields, and
    // getExtension returns defaults.
    Options.registerAllExtensions(registry);

    DescriptorProtos.FieldOptions field = DescriptorProtos.FieldOptions.newBuilder()
      .setExtension(Options.isConstructor, true)
      .setExtension(Options.mapWithKey, "id")
      .build();
    DescriptorProtos.MessageOptions message = DescriptorProtos.MessageOptions.newBuilder()
      .setExtension(Options.lifetime, "transaction")
      .build();

    DescriptorProtos.FieldOptions fieldBack =
      DescriptorProtos.FieldOptions.parseFrom(field.toByteArray(), registry);
    DescriptorProtos.MessageOptions messageBack =
      DescriptorProtos.MessageOptions.parseFrom(message.toByteArray(), registry);

    Assert.assertTrue(fieldBack.getExtension(Options.isConstructor));
    Assert.assertEquals("id", fieldBack.getExtension(Options.mapWithKey));
    // An extension that was never set still reports hasExtension as false after the round trip.
    Assert.assertFalse(fieldBack.hasExtension(Options.inlined));
    Assert.assertEquals("transaction", messageBack.getExtension(Options.lifetime));
  }

  @Test public void fieldNumbers() {
    List<Descriptors.FieldDescriptor> extensions = Options.getDescriptor().getExtensions();
    // The numbers are listed in the order getExtensions returns them, so the loop checks both each
    // number and the order of declaration.
    int[] numbers = {
      Options.IS_CONSTRUCTOR_FIELD_NUMBER, Options.USE_DICTIONARY_FIELD_NUMBER,
      Options.USE_DICTIONARY_PACKAGE_FIELD_NUMBER, Options.MAP_WITH_KEY_FIELD_NUMBER,
      Options.INLINED_FIELD_NUMBER, Options.SET_FIELD_NUMBER, Options.LIFETIME_FIELD_NUMBER
    };
    Assert.assertEquals(numbers.length, extensions.size());
    for (int i = 0; i < numbers.length; i++) {
      Assert.assertEquals(numbers[i], extensions.get(i).getNumber());
    }
    // Only index 6, the lifetime extension, has its containing type checked; it extends
    // MessageOptions.
    Assert.assertEquals("google.protobuf.MessageOptions",
                        extensions.get(6).getContainingType().getFullName());
  }
}

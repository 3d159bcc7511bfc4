/*
 * Declares seven custom protobuf options and binds them to the file descriptor built in the static
 * initializer. Six extend FieldOptions: isConstructor, useDictionary, inlined and set hold
 * booleans, and useDictionaryPackage and mapWithKey hold strings. The seventh, lifetime, extends
 * MessageOptions with a string. Each extension object starts unbound and gets its descriptor only
 * when the class initializes, so touching any static member first builds the descriptor and then
 * binds all seven. Code that reads these options calls registerAllExtensions on the
 * ExtensionRegistry it uses to parse option messages.
 */
package com.dalbelix.common.protocol.blox;

public final class Options {
  /**
   * Only static members are used, so instances are never created.
   */
  private Options() {}
  /**
   * Parsing FieldOptions or MessageOptions with this registry returns these seven values as typed
   * extensions. Without it they stay as unknown fields.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registry.add(com.dalbelix.common.protocol.blox.Options.isConstructor);
    registry.add(com.dalbelix.common.protocol.blox.Options.useDictionary);
    registry.add(com.dalbelix.common.protocol.blox.Options.useDictionaryPackage);
    registry.add(com.dalbelix.common.protocol.blox.Options.mapWithKey);
    registry.add(com.dalbelix.common.protocol.blox.Options.inlined);
    registry.add(com.dalbelix.common.protocol.blox.Options.set);
    // lifetime is the only one of the seven registered here that extends MessageOptions rather
    // than FieldOptions.
    registry.add(com.dalbelix.common.protocol.blox.Options.lifetime);
  }
  /**
   * Wire number of this option inside FieldOptions. The six field-level options take the
   * consecutive numbers 60000 to 60005.
   */
  public static final int IS_CONSTRUCTOR_FIELD_NUMBER = 60000;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.Boolean> isConstructor = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.Boolean.class,
        null);
  public static final int USE_DICTIONARY_FIELD_NUMBER = 60001;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.Boolean> useDictionary = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.Boolean.class,
        null);
  public static final int USE_DICTIONARY_PACKAGE_FIELD_NUMBER = 60002;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.String> useDictionaryPackage = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.String.class,
        null);
  public static final int MAP_WITH_KEY_FIELD_NUMBER = 60003;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.String> mapWithKey = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.String.class,
        null);
  public static final int INLINED_FIELD_NUMBER = 60004;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.Boolean> inlined = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.Boolean.class,
        null);
  public static final int SET_FIELD_NUMBER = 60005;
  /**
   * <code>extend .google.protobuf.FieldOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.FieldOptions,
      java.lang.Boolean> set = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.Boolean.class,
        null);
  /**
   * This number lives in MessageOptions, a different extendee, so it does not share a number space
   * with the 6000x field options.
   */
  public static final int LIFETIME_FIELD_NUMBER = 70000;
  /**
   * <code>extend .google.protobuf.MessageOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.MessageOptions,
      java.lang.String> lifetime = com.google.protobuf.GeneratedMessage
          .newFileScopedGeneratedExtension(
        java.lang.String.class,
        null);

  /**
   * Not null once the class has initialized, because the static block assigns the field before
   * anything outside can call this.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Set once, from the assigner callback while the descriptor is being built.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the options file, split into string chunks that the builder below joins
    // and parses. Changing it by hand must keep it consistent with the extension order and types
    // above.
    java.lang.String[] descriptorData = {
      "\n\022blox/options.proto\022\014blox.options\032 goo" +
      "gle/protobuf/descriptor.proto:7\n\016is_cons" +
      "tructor\022\035.google.protobuf.FieldOptions\030\340" +
      "\324\003 \001(\b:7\n\016use_dictionary\022\035.google.protobu" +
      "f.FieldOptions\030\341\324\003 \001(\b:?\n\026use_dictionary" +
      "_package\022\035.google.protobuf.FieldOptions\030" +
      "\342\324\003 \001(\t:5\n\014map_with_key\022\035.google.protobuf" +
      ".FieldOptions\030\343\324\003 \001(\t:0\n\007inlined\022\035.google" +
      ".protobuf.FieldOptions\030\344\324\003 \001(\b:,\n\003set\022\035.g" +
      "oogle.protobuf.FieldOptions\030\345\324\003 \001(\b:3",
      "\n\010li" +
      "fetime\022\037.google.protobuf.MessageOptions\030" +
      "\360\242\004 \001(\tB#\n!com.dalbelix.common.protocol" +
      ".blox"
    };
    // Runs once the FileDescriptor is built, and links each extension object to its entry in that
    // descriptor.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index i must match the order in which the extensions are declared in the serialized
          // data. Reordering either side alone would bind an extension to the wrong option number
          // and type.
          com.dalbelix.common.protocol.blox.Options.isConstructor.internalInit(
              descriptor.getExtensions().get(0));
          com.dalbelix.common.protocol.blox.Options.useDictionary.internalInit(
              descriptor.getExtensions().get(1));
          com.dalbelix.common.protocol.blox.Options.useDictionaryPackage.internalInit(
              descriptor.getExtensions().get(2));
          com.dalbelix.common.protocol.blox.Options.mapWithKey.internalInit(
              descriptor.getExtensions().get(3));
          com.dalbelix.common.protocol.blox.Options.inlined.internalInit(
              descriptor.getExtensions().get(4));
          com.dalbelix.common.protocol.blox.Options.set.internalInit(
              descriptor.getExtensions().get(5));
          com.dalbelix.common.protocol.blox.Options.lifetime.internalInit(
              descriptor.getExtensions().get(6));
          // Null tells the builder there is no extra registry to re-read the descriptor's own
          // options with.
          return null;
        }
      };
    // descriptor.proto's FileDescriptor is passed as a dependency because the options extend its
    // FieldOptions and MessageOptions types.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}

package unnamed;

public final class ProtoMessage extends BaseLiteMessage {
   private static final ProtoMessage DEFAULT_INSTANCE;

   public static ProtoMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ProtoMessage parseFrom(MessageInput input, ExtensionLookup extensions) {
      ProtoMessage message = (ProtoMessage)BaseLiteMessage.parseMessage(DEFAULT_INSTANCE, input, extensions);
      return message;
   }

   @Override
   public final Object dynamicMethod(int method) {
      switch(ListJoiner.ordinal(method)) {
      case 0:
         return (byte)1;
      case 1:
      default:
         throw null;
      case 2:
         return new MessageSchemaInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case 3:
         return new ProtoMessage();
      case 4:
         return new ProtoMessageBuilder(DEFAULT_INSTANCE, (byte)0);
      case 5:
         return DEFAULT_INSTANCE;
      case 6:
         // The parser is created lazily with double-checked locking.
         MessageParser parser = PARSER;
         if (parser == null) {
            synchronized (ProtoMessage.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new DefaultParser();
                  PARSER = parser;
               }
            }
         }
         return parser;
      }
   }

   private static volatile MessageParser PARSER;
   static {
       ProtoMessage instance = new ProtoMessage();
       DEFAULT_INSTANCE = instance;
       BaseLiteMessage.registerDefault(ProtoMessage.class, instance);
   }
}

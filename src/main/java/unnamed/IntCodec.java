/*
 * A request message with a fixed four-byte body. writeValue stores the shorts 4 and 0 at
 * consecutive offsets and reports 4 bytes written, while readValue consumes nothing.
 */
package unnamed;

public final class IntCodec extends RequestMessage {
    @Override
    public final int size() {
        return MessageBase.totalSize('D', 0);
    }

    @Override
    public final int writeValue(byte[] buffer, int offset) {
        WireEncoding.putShort(offset, 4L, buffer);
        WireEncoding.putShort(offset + 2, 0L, buffer);
        return 4;
    }

    @Override
    public final int readValue(byte[] buffer, int offset) {
        return 0;
    }

    public IntCodec(SessionConfig relation, int baseOffset) {
        super(relation, baseOffset);
    }

    @Override
    public final ResponseMessage createReader(PacketContext input) {
        return new GenericResponse(input.settings(), (byte) 2);
    }

}

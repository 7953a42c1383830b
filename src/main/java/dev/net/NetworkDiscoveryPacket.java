/*
 * Defines one byte layout for both requests and replies. toBytes writes the header fields and a
 * counted list of attribute pairs with DataOutputStream, fromBytes reads them back in the same
 * order, and isReplyTo compares a decoded reply's header with the request it answers.
 */
package dev.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A datagram of the network discovery: a request sent to the network or the reply of a
 * service to it. Both carry the signature of the service looked for, the id of the asking
 * host and the time of the request; a reply repeats them.
 */
public class NetworkDiscoveryPacket {
	public static final byte TYPE_REQUEST = 0;
	public static final byte TYPE_REPLY = 1;

	protected String fSignature;
	protected long fHostID;
	protected long fTimestamp;
	protected byte fType;
	protected Map fAttributes = new HashMap();

	public NetworkDiscoveryPacket(String signature, long hostID, long timestamp, byte type) {
		fSignature = signature;
		fHostID = hostID;
		fTimestamp = timestamp;
		fType = type;
	}

	public String getSignature() {
		return fSignature;
	}

	public long getHostID() {
		return fHostID;
	}

	public long getTimestamp() {
		return fTimestamp;
	}

	public byte getType() {
		return fType;
	}

	/**
	 * @return the named values the packet carries besides its header (String to String)
	 */
	public Map getAttributes() {
		return fAttributes;
	}

	/**
	 * @return true if this packet is a reply to the request
	 */
	public boolean isReplyTo(NetworkDiscoveryPacket request) {
		// A null signature counts as empty, matching what toBytes writes for it, so a request
		// without a signature matches replies that carry an empty one.
		return fType == TYPE_REPLY && fHostID == request.fHostID && fTimestamp == request.fTimestamp
			&& (fSignature == null ? "" : fSignature).equals(request.fSignature == null ? "" : request.fSignature);
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The layout is: signature by writeUTF (two length bytes, then modified UTF-8), host id
		// and timestamp as eight bytes each, type as one byte, attribute count as four bytes, then
		// each key and value by writeUTF. With an empty signature and no attributes that totals 23
		// bytes.
		out.writeUTF(fSignature == null ? "" : fSignature);
		out.writeLong(fHostID);
		out.writeLong(fTimestamp);
		out.writeByte(fType);
		out.writeInt(fAttributes.size());
		for (Iterator it = fAttributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// String.valueOf turns any key or value into text, and a null one into "null".
			out.writeUTF(String.valueOf(entry.getKey()));
			out.writeUTF(String.valueOf(entry.getValue()));
		}
		out.flush();
		return bytes.toByteArray();
	}

	public static NetworkDiscoveryPacket fromBytes(byte[] data, int length) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
		// Arguments are evaluated left to right, so the reads follow the written order; data that
		// ends early causes an EOFException, which is an IOException.
		NetworkDiscoveryPacket result = new NetworkDiscoveryPacket(in.readUTF(), in.readLong(), in.readLong(), in.readByte());
		int count = in.readInt();
		for (int i = 0; i < count; i++)
			result.fAttributes.put(in.readUTF(), in.readUTF());
		return result;
	}
}

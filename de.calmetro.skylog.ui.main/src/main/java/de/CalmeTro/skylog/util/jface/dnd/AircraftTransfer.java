/*
 * Serialises aircraft arrays for SWT drag and drop under one registered type name. The byte form
 * is an int count followed by each aircraft's registration as a UTF string. Reading looks each
 * registration up again through the aircraft manager, so only aircraft that manager resolves come
 * back. One instance is shared through getInstance, and the manager passed on its first call is
 * used for every later call.
 */
package de.CalmeTro.skylog.util.jface.dnd;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IAircraftManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class AircraftTransfer extends ByteArrayTransfer {

	private static AircraftTransfer instance;

	private static final String TYPE_NAME = "de.calmetro.skylog.aircraft-transfer-format";
	private static final int TYPEID = registerType(TYPE_NAME);
	private final IAircraftManager acManager;

	public static AircraftTransfer getInstance(IAircraftManager acm) {
		// Created lazily without synchronisation; the acm argument of later calls is ignored.
		if (instance == null) instance = new AircraftTransfer(acm);
		return instance;
	}
	
	private AircraftTransfer(IAircraftManager acm) {
		super();
		acManager = acm;
	}

	protected Aircraft[] fromByteArray(byte[] bytes) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			int n = in.readInt();
			Aircraft[] aircrafts = new Aircraft[n]; 
			for (int i = 0; i < n; i++) {
				Aircraft ac = readAircraft(in);
				// One registration the manager cannot resolve makes the whole result null rather
				// than a partly filled array.
				if (ac == null) return null;
				aircrafts[i] = ac;
			}
			return aircrafts;
		} catch (IOException e) {
			return null;
		}
	}

	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		byte[] bytes = toByteArray((Aircraft[]) object);
		// If serialising failed, nothing is written to the transfer data.
		if (bytes != null) {
			super.javaToNative(bytes, transferData);
		}

	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		return fromByteArray(bytes);
	}

	private Aircraft readAircraft(DataInputStream dataIn)
			throws IOException {
		String name = dataIn.readUTF();
		return acManager.queryAircraftRegistration(name);
	}

	protected byte[] toByteArray(Aircraft[] aircrafts) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] bytes = null;
		try {
			out.writeInt(aircrafts.length);
			for (int i = 0; i < aircrafts.length; i++) {
				writeAircraft( aircrafts[i], out);
			}
			// Closing flushes the data stream so byteOut holds every written byte before it is
			// copied.
			out.close();
			bytes = byteOut.toByteArray();
		} catch (IOException e) {
			// on error null is returned
		}
		return bytes;
	}

	private void writeAircraft(Aircraft ac,
			DataOutputStream dataOut) throws IOException {
		dataOut.writeUTF(ac.getRegistration());
	}

}

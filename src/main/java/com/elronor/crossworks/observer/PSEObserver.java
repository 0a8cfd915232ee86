package com.elronor.crossworks.observer;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.BusManager;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * The PSEObserver is an Observer of PSE objects which broadcasts
 * their changes and deletions over the cluster bus.
 */
public class PSEObserver implements Observer {
	private static final Logger logger = Logger.getLogger(decodeString(stringToChars(""))); //$NON-NLS-1$

	/**
	 * The PSEDeletedMessage is a cluster message that distributes the
	 * information that a PSE has been deleted.
	 */
	private static class PSEDeletedMessage extends AbstractMessage {

		static final long serialVersionUID = -2452811063401599161L;

		private PSEId id;

		private static String prefix = decodeString(stringToChars("")); //$NON-NLS-1$

		/**
		 * Constructs a new PSEDeletedMessage for delete
		 * 
		 * @param id
		 *            PSEId of PSE
		 */
		public PSEDeletedMessage(PSEId id) {
			this.id = id;
		}

		/**
		 * This method is not used.
		 * <br />It is present here simply to satisfy the requirements of
		 * the AbstractMessage contract.
		 */
		@Override
		public void execute() {
			// do nothing in this method
		}

		/**
		 * Returns a String representation of this PSEDeletedMessage.
		 * 
		 * @return String which is the text description of the message
		 */
		@Override
		public String toString() {
			return prefix + id;
		}

		// Reverses the XOR mask applied to the embedded strings.
		private static char[] stringToChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= (char)0x2c;
			}
			return chars;
		}
		private static String decodeString(char[] chars) {
			for (int index = 0, length = chars.length; index < length; index++) {
				int key;
				switch (index % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 44;
					break;
				}
				chars[index] = (char)(chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}

	/**
	 * The PSEChangedMessage is a cluster message which refreshes
	 * the PSE with the carried id.
	 */
	private static class PSEChangedMessage extends AbstractMessage {

		static final long serialVersionUID = -8153389700451546682L;

		private PSEId id;

		private static String[] messages = { 
			decodeString(stringToChars("")), //$NON-NLS-1$
			decodeString(stringToChars("")) }; //$NON-NLS-1$

		/**
		 * Constructs a new PSEChangedMessage for refresh
		 * 
		 * @param id
		 *            PSEId of PSE
		 */
		public PSEChangedMessage(PSEId id) {
			this.id = id;
		}

		/**
		 * Performs the refresh of the associated PSE.
		 */
		@Override
		public void execute() {
			try {
				PSE.refresh(id);
			} catch (CertificateManagementException cme) {
				logger.error(messages[1] + id, cme);
			}
		}

		/**
		 * Returns a String representation of this PSEChangedMessage.
		 * 
		 * @return String which is the text description of the message
		 */
		@Override
		public String toString() {
			return messages[0] + id;
		}

		// Reverses the XOR mask applied to the embedded strings.
		private static char[] stringToChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= (char)0x14;
			}
			return chars;
		}
		private static String decodeString(char[] chars) {
			for (int index = 0, length = chars.length; index < length; index++) {
				int key;
				switch (index % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 20;
					break;
				}
				chars[index] = (char)(chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}

	/**
	 * Constructs a new PSEObserver.
	 *
	 * @param name Name of the observer
	 * @param props Configuration for observer
	 */
	public PSEObserver(String name, Hashtable props) {
	}

	/**
	 * Broadcasts a change or deletion of the observed PSE.
	 *
	 * @param o the Observable
	 * @param arg the kind of change that happened to the PSE
	 */
	public void update(Observable o, Object arg) {
		if (!(o instanceof PSE)) {
			throw new IllegalArgumentException(strings[4] + o.getClass().getName());
		}
		if (!strings[3].equals(arg) && !strings[2].equals(arg)) {
			throw new IllegalArgumentException(strings[1] + arg);
		}

		AbstractMessage message;

		if (strings[3].equals(arg)) {
			message = new PSEChangedMessage(((PSE) o).getId());
		} else {
			message = new PSEDeletedMessage(((PSE) o).getId());
		}

		try {
			BusManager.getInstance().exclusiveBroadcast(message);
		} catch (Exception e) {
			logger.error(strings[0] + message, e);
		}
	}
	private static String[] strings = {
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")), 
		decodeString(stringToChars("")) };

	// Reverses the XOR mask applied to the embedded strings.
	private static char[] stringToChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char)0x37;
		}
		return chars;
	}
	private static String decodeString(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 111;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 55;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}

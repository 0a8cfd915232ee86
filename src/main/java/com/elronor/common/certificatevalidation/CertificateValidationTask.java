/*
 * Checks the certificates of the HTTPS server's PSE and reports problems as events, as a task
 * registered on the cluster bus as a cluster singleton. When checkCertificates runs, it clears the
 * matching alerts, then checks personal certificates, then trusted ones. Each certificate gets at
 * most one problem, and each problem publishes two events: a certificate management event and a
 * validation fault event. All texts, such as log messages, metadata keys and property names, come
 * from the static strings table, which is filled when the class loads. removeAlert deletes alerts
 * by matching the certificate id that publishValidationFault stores.
 */
package com.elronor.common.certificatevalidation;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.elronor.alerts.Alert;
import com.elronor.clustercontroller.httpserver.HttpsServerStarter;
import com.elronor.common.system.SystemProperties;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateState;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Clusterized certificate validation task. Checks the validity period and state (revoked, not operational)
 * of the PSE certificates and creates alerts accordingly.
 */
public class CertificateValidationTask extends AbstractCertificateValidationTask {

	/** Clusterbus key */
	public static final String clusterBusKey = decode(prepare(""));
	static final long serialVersionUID = -1720617388013901173L;
	/**
	 * Filled once by the static block and read only by index. Index 11 and index 2 serve as the
	 * alert lookup keys throughout.
	 */
	private static String[] strings;

	private static Logger logger;
	
	/**
	 * Assigned in the static block, so it already exists before any call to getInstance.
	 */
	private static CertificateValidationTask instance;
	
	/**
	 * @return Singleton instance of {@link CertificateValidationTask}
	 */
	public static synchronized CertificateValidationTask getInstance(){
		// The method is synchronized, so concurrent callers cannot each create an instance.
		if (instance == null) {
			instance = new CertificateValidationTask();
		}
		return instance;
	}
	
	@Override
	protected String getClusterBusKey(){
		return clusterBusKey;
	}
	
	/**
	 * Start task
	 */
	public static void startup(){
		// Registers under the same key that getClusterBusKey returns, so shutdown and the base
		// class refer to the same registration.
		ClusterBus.getBusManager().registerClusterSingleton(clusterBusKey, getInstance());
	}
	
	/**
	 * Stop task
	 */
	public static void shutdown(){
		ClusterBus.getBusManager().deregisterClusterSingleton(clusterBusKey);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public void startSubscriber(){
		// Named with strings[11], the same key that getAlertCount and checkCertificates pass to
		// Alert. The subscriber is stored in the inherited subscriber field.
		subscriber = new CertificateValidationEventSubscriber(strings[11]);
		subscriber.registerForEventType(EventType.Administration_Alert_CertificateValidationCheck);
		subscriber.registerForEventType(EventType.Administration_Alert_CertificateValidationFault);
		// Events below HIGH level are filtered out.
		subscriber.setMinimumEventLevel(EventLevel.HIGH);
		subscriber.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getAlertCount() {
		// Counts the same alert set that checkCertificates deletes before each run.
		return Alert.findAlerts(strings[11],strings[2]).size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void checkCertificates() {

		logger.debug(strings[21]);
		
		// Clears the matching alerts before validating, so a run begins with none of them.
		Alert.deleteAll(strings[11],strings[2]);
		
		try {
			validateCertificates(HttpsServerStarter.getPse());
		} catch (CertificateManagementException e) {
			// A failure while reading the PSE or validating is logged at info level and not
			// rethrown. If personal validation fails, the trusted certificates are skipped for
			// that run.
			logger.info(strings[22], e);
		}

		logger.debug(strings[20]);
		
	}

	/**
	 * Validates the personal and trusted certificates of the PSE.
	 * @param pse PSE
	 * @throws CertificateManagementException
	 */
	private void validateCertificates(PSE pse) throws CertificateManagementException {
		
		// Runs in this order: an exception in the personal check stops the trusted check.
		validatePersonalCertificates(pse);
		validateTrustedCertificates(pse);
	}

	@SuppressWarnings("unchecked")
	private void validatePersonalCertificates(PSE pse) throws CertificateManagementException {

			Calendar now = Calendar.getInstance();
			Calendar soon = Calendar.getInstance();
			// The warning window in days comes from the system property named strings[16], with
			// the parsed default strings[14]. For example, with a window of 30, a certificate that
			// expires in 10 days counts as about to expire, while one that expires in 40 days goes
			// on to the state checks.
			soon.add(Calendar.DATE, SystemProperties.getValueAsInteger(strings[16], Integer.parseInt(strings[14])));
			
			for (PersonalX509Certificate pc : (Collection<PersonalX509Certificate>) pse.getPersonalCertificates()) {
				ManagedX509Certificate mc = ManagedX509Certificate.getInstance(pc.getCertificateId());
	
				Date notBefore = mc.getCertificate().getNotBefore();
				Date notAfter = mc.getCertificate().getNotAfter();
				
				// Each branch ends with continue, so one certificate yields at most one event
				// pair. The date checks run first; the state is only checked for certificates
				// whose dates are acceptable.
				if (notBefore.after(now.getTime())) {
					publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateNotYetValid, mc);
					// The fault date is notBefore for "not yet valid" and for state faults, and
					// notAfter for the two expiry cases. The last argument, strings[23], marks the
					// fault as coming from a personal certificate.
					publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[13], strings[23]);
					continue;
				} else if (notAfter.before(now.getTime())) {
					publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateExpired, mc);
					publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notAfter, strings[19], strings[23]);
					continue;
				} else if (notAfter.before(soon.getTime())) {
					publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateAboutToExpire, mc);
					publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notAfter, strings[18], strings[23]);
					continue;
				}
	
				CertificateState state = mc.getState();
				// Revoked is tested before the general not-operational case, so a revoked
				// certificate reports only the revoked fault.
				if (CertificateState.REVOKED.equals(state)) {
					publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateRevoked, mc);
					publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[17], strings[23]);
					continue;
				} else if (!CertificateState.OPERATIONAL.equals(state)) {
					publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateNotOperational, mc);
					publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[12], strings[23]);
					continue;
				}
	
			}

	}
	

	/**
	 * Follows the same date and state order as validatePersonalCertificates and publishes the same
	 * event types. It differs in iterating the trusted certificates directly and passing
	 * strings[15] as the last fault argument.
	 */
	private void validateTrustedCertificates(PSE pse) throws CertificateManagementException {

		Calendar now = Calendar.getInstance();
		Calendar soon = Calendar.getInstance();
		// Uses the same property and default as the personal check, so both use one warning
		// window.
		soon.add(Calendar.DATE, SystemProperties.getValueAsInteger(strings[16], Integer.parseInt(strings[14])));

		for (ManagedX509Certificate mc : pse.getTrustedCertificates()) {

			Date notBefore = mc.getCertificate().getNotBefore();
			Date notAfter = mc.getCertificate().getNotAfter();

			if (notBefore.after(now.getTime())) {
				publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateNotYetValid, mc);
				publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[13], strings[15]);
				continue;
			} else if (notAfter.before(now.getTime())) {
				publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateExpired, mc);
				publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notAfter, strings[19], strings[15]);
				continue;
			} else if (notAfter.before(soon.getTime())) {
				publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateAboutToExpire, mc);
				publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notAfter, strings[18], strings[15]);
				continue;
			}

			CertificateState state = mc.getState();
			if (CertificateState.REVOKED.equals(state)) {
				publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateRevoked, mc);
				publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[17], strings[15]);
				continue;
			} else if (!CertificateState.OPERATIONAL.equals(state)) {
				publishCertificateEvent(EventType.Administration_Configuration_CertificateManagement_PersonalCertificateNotOperational, mc);
				publishValidationFault(pse.getId().toString(), pse.getFriendlyName(), mc, notBefore, strings[12], strings[15]);
				continue;
			}

		}

	}

	/**
	 * Publish a certificate management event for the given certificate
	 * @param et EventType
	 * @param mc {@link ManagedX509Certificate}
	 * @throws CertificateManagementException
	 */
	private void publishCertificateEvent(EventType et,
			ManagedX509Certificate mc) throws CertificateManagementException{
		// The content carries the friendly name under strings[10], followed by the certificate's
		// own extended event content.
		Event.publish(
				et,
				new ExtendedEventContent(strings[0]).add(strings[10], mc
						.getFriendlyName()).add(
						mc.getCertificate().toExtendedEventContent()));
	}

	/**
	 * Publish a CertificateValidation fault event
	 * @param pseId PSE id
	 * @param pseName PSE name
	 * @param mc {@link ManagedX509Certificate}
	 * @param d Date
	 * @param nature nature of the fault
	 * @param putKey value stored under the last metadata key of the event
	 */
	private void publishValidationFault(String pseId,
			final String pseName, ManagedX509Certificate mc, Date d,
			String nature, String putKey) {
		// A null friendly name is replaced with an empty string before it is added to the
		// metadata.
		String fn = mc.getFriendlyName();
		Event
				.publish(
						EventType.Administration_Alert_CertificateValidationFault,
						new ExtendedEventContent(strings[0]).add(
								strings[9], strings[2]).add(
								strings[5], pseId).add(
								strings[8],
								pseName).add(
								strings[10],
								fn == null ? "" : fn).add(
								strings[3],
								mc.getId().toString())
								.add(
										strings[4],
										nature)
								.add(
										strings[6],
										new SimpleDateFormat(
												strings[7])
												.format(d))
								.add(
										strings[1],
										putKey));
	}
	
	/**
	 * Uses strings[2] as the default alert type, the same type that the fault events record.
	 */
	public static void removeAlert(final String certId){
		removeAlert(certId,strings[2]);
	}
	
	/**
	 * Remove all alerts of the given type that belong to the certificate id
	 * @param certId Certificate ID
	 * @param alertType alert type
	 */
	public static void removeAlert(final String certId,final String alertType){
		for(Alert alert : Alert.findAlerts(strings[11], alertType)){
			// Matches on the certificate id that publishValidationFault stored under strings[3],
			// and deletes each alert that matches.
			if(((String) alert.getAllMetadata().get(strings[3])).equals(certId)){
				alert.deleteAlert();
			}
		}
	}
	
	/**
	 * Only single-character input gets an extra XOR with 0x33; all other input is passed through
	 * unchanged to decode.
	 */
	private static char[] prepare(String value) {
		char chars[] = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x33;
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decode(char chars[]) {
		int length = chars.length;

		// Changes the array in place. The key is chosen by position modulo 5; for example, index 7
		// gives 7 % 5 = 2 and therefore key 19.
		for (int index = 0; length > index; index++) {
			char ch = chars[index];
			int key;
			switch (index % 5) {
			case 0: // '\0'
				key = 27;
				break;

			case 1: // '\001'
				key = 60;
				break;

			case 2: // '\002'
				key = 19;
				break;

			case 3: // '\003'
				key = 118;
				break;

			default:
				key = 51;
				break;
			}
			chars[index] = (char) (ch ^ key);
		}

		// Interning makes equal decoded texts share one String instance.
		return (new String(chars)).intern();
	}

	static {
		// The array is fully built before it is assigned to strings. clusterBusKey is initialized
		// earlier, by its field initializer, because static initializers run in textual order.
		String values[] = new String[24];
		values[0] = decode(prepare(""));
		values[1] = decode(prepare(""));
		values[2] = decode(prepare(""));
		values[3] = decode(prepare(""));
		values[4] = decode(prepare(""));
		values[5] = decode(prepare(""));
		values[6] = decode(prepare(""));
		values[7] = decode(prepare(""));
		values[8] = decode(prepare(""));
		values[9] = decode(prepare(""));
		values[10] = decode(prepare(""));
		values[11] = decode(prepare(""));
		values[12] = decode(prepare(""));
		values[13] = decode(prepare(""));
		values[14] = decode(prepare(""));
		values[15] = decode(prepare(""));
		values[16] = decode(prepare(""));
		values[17] = decode(prepare(""));
		values[18] = decode(prepare(""));
		values[19] = decode(prepare(""));
		values[20] = decode(prepare(""));
		values[21] = decode(prepare(""));
		values[22] = decode(prepare(""));
		values[23] = decode(prepare(""));
		strings = values;
		// The logger and the singleton are created last, after strings is set, so any use of the
		// table by the instance finds it filled.
		logger = Logger.getLogger(CertificateValidationTask.class);
		instance = new CertificateValidationTask();
	}
}

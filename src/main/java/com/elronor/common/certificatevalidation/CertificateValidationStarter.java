/*
 * Lets the service-starter interface drive the certificate validation task, passing start and stop
 * to its static startup and shutdown calls.
 */
package com.elronor.common.certificatevalidation;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;

public class CertificateValidationStarter implements ServiceStarter {
	public void start() {
		CertificateValidationTask.startup();
	}

	public void stop() {
		CertificateValidationTask.shutdown();
	}
}

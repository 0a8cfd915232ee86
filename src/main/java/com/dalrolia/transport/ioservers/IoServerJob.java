package com.dalrolia.transport.ioservers;

import com.dalrolia.transport.ioclients.IoClient;

/**
 * Handles the data exchange with one accepted client.
 */
public interface IoServerJob
{
	void setIoClient(IoClient ioClient);

	void execute();
}

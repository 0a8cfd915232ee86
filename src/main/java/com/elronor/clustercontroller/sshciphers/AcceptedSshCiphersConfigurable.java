package com.elronor.clustercontroller.sshciphers;

import com.elronor.clustercontroller.CipherSetConfigurator;

/**
 * Classes that implement this interface promise to have a {@link CipherSetConfigurator} that helps change which SSH
 * ciphers are accepted
 */
public interface AcceptedSshCiphersConfigurable
{
    public CipherSetConfigurator<RestrictedAvailableCiphers> getAcceptedSshCiphersConfigurator();
}

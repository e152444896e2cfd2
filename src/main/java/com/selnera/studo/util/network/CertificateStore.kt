package com.selnera.studo.util.network

import okhttp3.OkHttpClient

/**
 * We save the certificates in this store
 */
class CertificateStore {
    /**
     * Set membership compares ByteArray by identity, not content, so equal encodings in distinct
     * arrays are kept apart.
     */
    val certificates: MutableSet<ByteArray> = mutableSetOf()
}

/** Records the encoded peer certificates of every connection in [certificateStore] */
fun OkHttpClient.Builder.addCertificateStoreInterceptor(certificateStore: CertificateStore): OkHttpClient.Builder {
    addNetworkInterceptor { chain ->
        chain.connection()?.handshake()?.peerCertificates?.forEach { certificate ->
            synchronized(certificateStore.certificates) { certificateStore.certificates.add(certificate.encoded) }
        }
        chain.proceed(chain.request())
    }
    return this
}

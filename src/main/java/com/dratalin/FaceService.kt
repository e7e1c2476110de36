package com.dratalin

/** ApiClient 使用的数据服务器接口，即 [ApiService] */
typealias FaceService = ApiService

/** ApiClient 使用的公网 IP 接口，即 [IpService] */
typealias IIPService = IpService

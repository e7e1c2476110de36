package com.dratalin

/**
 * 连接信息；ConnectionBeanProvider 只构造它，不读任何字段
 */
class ConnectionBean

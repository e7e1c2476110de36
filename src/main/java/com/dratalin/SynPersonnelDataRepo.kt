package com.dratalin

/**
 * 人员数据同步接口（新增人脸上传到服务器）：即 PersonnelSyncRepo。
 */
typealias SynPersonnelDataRepo = PersonnelSyncRepo

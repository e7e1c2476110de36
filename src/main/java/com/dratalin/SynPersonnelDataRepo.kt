package com.dratalin

/** 人员信息同步（新增人脸、上传人员信息），即 [PersonnelSyncRepo] */
typealias SynPersonnelDataRepo = PersonnelSyncRepo

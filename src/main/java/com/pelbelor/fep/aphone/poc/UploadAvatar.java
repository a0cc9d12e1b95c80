/*
 * Uploads a new avatar image. uploadAvatar sends the base64_str field of a SendUploadAvatarEntity
 * with postAccount and types the request to parse an UploadAvatarEntity back. Unlike
 * UpdateUserinfoApi, it leaves the user cached by OwnApplication unchanged. execute casts args[0]
 * and bundles the request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SendUploadAvatarEntity;
import com.pelbelor.fep.aphone.entity.UploadAvatarEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class UploadAvatar extends BaseOperation {

    public static ApiRequest<UploadAvatarEntity> uploadAvatar(Context context, SendUploadAvatarEntity img)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        // The image must already be base64 text; no encoding happens here.
        map.put("base64_str", img.base64_str);
        map.put("op", "userinfo.uploadavatar");

        ApiRequest<UploadAvatarEntity> request = new ApiRequest<UploadAvatarEntity>(UploadAvatarEntity.class);
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        ApiRequest<UploadAvatarEntity> res = uploadAvatar(context, (SendUploadAvatarEntity) args[0]);
        return toBundle(res);
    }

}

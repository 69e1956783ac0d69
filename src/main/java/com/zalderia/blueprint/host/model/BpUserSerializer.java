/*
 * Serializes a BpUser for fastjson by writing only its property map, giving the same JSON shape as
 * BpUser.toJsonObject; Hoster.registerSerializers registers it for the BpUser class.
 */
package com.zalderia.blueprint.host.model;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.MapSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.zalderia.blueprint.util.WithoutProguard;

import java.io.IOException;
import java.lang.reflect.Type;

@WithoutProguard
public class BpUserSerializer implements ObjectSerializer {
    
	public MapSerializer mapSerializer = new MapSerializer();
	
	@Override
	public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
		// A null user is written as JSON null instead of being cast.
		if(object == null){
			serializer.out.writeNull();
			return;
		}
		
		BpUser bpUser = (BpUser)object;
		// The field name and type are passed through unchanged to MapSerializer.
		mapSerializer.write(serializer, bpUser.getProperties(), fieldName, fieldType);
	}

}

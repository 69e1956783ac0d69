package com.zalderia.blueprint.remoteresource.model;

parcelable ResourceInfo;

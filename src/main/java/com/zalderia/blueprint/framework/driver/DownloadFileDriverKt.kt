package com.zalderia.blueprint.framework.driver

package com.zalderia.blueprint.util

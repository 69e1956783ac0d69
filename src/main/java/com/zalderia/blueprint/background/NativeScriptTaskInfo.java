/*
 * A ChildTaskInfo that adds one ScriptTriggerCommand to the inherited task fields; the command
 * stays null until setCommand is called.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.nativescript.ScriptTriggerCommand;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class NativeScriptTaskInfo extends ChildTaskInfo {

    private ScriptTriggerCommand command;

    public ScriptTriggerCommand getCommand() {
        return command;
    }

    public void setCommand(ScriptTriggerCommand command) {
        this.command = command;
    }
}

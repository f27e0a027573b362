/*
 * Plain holder for one highlighting request: an editor, a snapshot of its text, its version
 * number, and its file.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

class HighlightTask {
	public AssemblerCodeEditor toUse;
	public String content;
	public int versionNumber;
	public CodeFile file;
	public HighlightTask(AssemblerCodeEditor toUse, String content, int versionNumber, CodeFile file) {
		this.toUse = toUse;
		this.content = content;
		this.file = file;
		this.versionNumber = versionNumber;
	}
}

/*
 * One contributed tool, made of the contributing bundle's ID, the element name that sets the tool
 * kind, a display name and a bundle-relative resource path. resolvePath maps that resource to a
 * file on disk. A folder is returned as is. An archive is unpacked by a background job of the
 * install family into a kind-specific folder under the bundle's tools directory. Callers block on
 * that job family, and a .version file written after a successful extraction marks the folder as
 * installed, so later calls skip extraction.
 */
package fr.ac6.mcu.externaltools.internal.registry;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

public class MCUExternalToolsTool {

	/**
	 * contributor is the bundle symbolic name used to find resources. tool is the element name
	 * matched by the registry and by getInerFolderTool. path is relative to that bundle.
	 */
	final String contributor;
	final String tool;
	final String name;
	final String path;

	String resolvedPath;

	public MCUExternalToolsTool(String contributor, String tool, String name, String path) {
		this.contributor = contributor;
		this.tool = tool;
		this.name = name;
		this.path = path;
	}

	@Override
	public String toString() {
		return String.format("Tool (%s, %s, %s, %s) @%x", contributor, tool, name, path, hashCode());
	}

	/**
	 * Logs and returns null when the bundle or resource is missing. IOException and
	 * URISyntaxException come from locating files, InterruptedException and
	 * OperationCanceledException from waiting on install jobs, and IllegalArgumentException from
	 * an unsupported archive suffix.
	 */
	public String resolvePath() throws OperationCanceledException, InterruptedException, URISyntaxException,
			IOException, IllegalArgumentException {

		if (resolvedPath != null && !MCUExternalToolsPlugin.isDebuggingStatic()) {
			return resolvedPath;
		}

		Bundle bundle = Platform.getBundle(contributor);
		if (bundle == null) {
			MCUExternalToolsPlugin.logErrorMessage("Unable to find contributor bundle: " + contributor);
			return null;
		}

		URL url = bundle.getResource(path);

		if (url == null) {
			MCUExternalToolsPlugin.logErrorMessage(String.format("The provided path does not exist [%s]", toString()));
			return null;
		}

		// toFileURL gives a file: URL, using a local copy when the bundle is packed. Rebuilding
		// the URI from protocol and path encodes characters such as spaces, so new File(URI)
		// accepts them.
		URL resolvedFileURL = FileLocator.toFileURL(url);
		URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
		File providedPath = new File(resolvedURI);

		if (!providedPath.exists()) {
			MCUExternalToolsPlugin.logErrorMessage(String.format("The provided path does not exist [%s]", toString()));
			return null;
		}

		File toolsDir = null;
		// The first tools folder whose absolute path is a substring of the resource's path is
		// chosen, for example /b/tools for /b/tools/gcc.tar.bz2. If none matches, the last one
		// enumerated stays selected.
		Enumeration<URL> toolsURLs = bundle.getResources(MCUExternalToolsConstants.TOOLS_DIR);
		while (toolsURLs.hasMoreElements()) {

			URL toolsURL = toolsURLs.nextElement();
			resolvedFileURL = FileLocator.toFileURL(toolsURL);
			resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
			toolsDir = new File(resolvedURI);

			if (providedPath.getAbsolutePath().contains(toolsDir.getAbsolutePath())) {
				break;
			}
		}

		// A plain file is treated as an archive to install, and a directory is returned unchanged.
		if (providedPath.isFile()) {

			// wait any installation scheduled
			Job.getJobManager().join(MCUExternalToolsConstants.JOB_FAMILY, null);


			// extract in tools folder
			File inerToolDir = new File(toolsDir, getInerFolderTool());

			// Extracts unless an earlier install finished and wrote its .version file. The join
			// above lets an install already running finish first, and the one below waits for the
			// job that extract schedules, so the returned folder is complete.
			if (!new File(inerToolDir, ".version").exists()) {
				extract(providedPath, inerToolDir);
				Job.getJobManager().join(MCUExternalToolsConstants.JOB_FAMILY, null);
			}
			// Example: a Tool_Compiler archive under /b/tools resolves to /b/tools/compiler.
			return inerToolDir.getAbsolutePath();
		}
		return providedPath.getAbsolutePath();
	}

	/**
	 * Creates dest, then chooses by suffix. A .tar.bz2 is unpacked by the system tar in a job, and
	 * only when not on Windows. A .zip is unpacked in Java in a job. Any other suffix is logged
	 * and rejected. Jobs are only scheduled here, so the lock on this tool covers scheduling, not
	 * the extraction itself.
	 */
	private void extract(File archive, File dest) throws IllegalArgumentException {

		synchronized (this) {

			if (!dest.exists()) {
				dest.mkdirs();
			}

			if (archive.getName().endsWith(MCUExternalToolsConstants.ARCHIVE_TYPE_TAR_BZ2)) {

				if (!Platform.getOS().endsWith(Platform.OS_WIN32)) {
					// extract with system command
					String cmd[] = new String[] { "tar", "-jxf", archive.getAbsolutePath(), "-C", dest.getAbsolutePath() };
					// The job runs tar with -j for bzip2 and -C to write into dest. It returns
					// ERROR when tar exits non-zero or cannot be started.
					Job job = new Job("Initializing GNU ARM GCC Compiler...") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							monitor.beginTask(String.format("Installing %s...", name), IProgressMonitor.UNKNOWN);

							try {
								ProcessBuilder pb = new ProcessBuilder(cmd);
								// Merges stderr into stdout and sends both to this JVM's own
								// output, so no unread pipe can fill up and stall waitFor.
								pb.redirectErrorStream(true);
								pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);

								Process process = pb.start();
								process.waitFor();

								monitor.done();

								if (process.exitValue() != 0) {

									return new Status(IStatus.ERROR, MCUExternalToolsPlugin.PLUGIN_ID,
											"Failed to extract " + archive.getAbsolutePath() + " to " + dest.getAbsolutePath() + " (tar returned '" + process.exitValue() + "')",
											new Throwable());

								}

							} catch (Exception e) {
								MCUExternalToolsPlugin.log(e);
								return new Status(IStatus.ERROR, MCUExternalToolsPlugin.PLUGIN_ID,
										"Failed to extract " + archive.getAbsolutePath() + " to " + dest.getAbsolutePath(), e);
							}

							// When tar produced a single top entry, it is moved beside dest under
							// its own name and then moved onto the now-empty dest, dropping one
							// folder level. Example: tools/compiler/gcc-x becomes tools/gcc-x,
							// then tools/compiler.
							File[] childs = dest.listFiles();
							if (childs != null && childs.length == 1) {
								try {
									// if only one child... move to parent and rename as parent
									File tmpDest = new File(dest.getParentFile(), childs[0].getName());
									Files.move(childs[0].toPath(), tmpDest.toPath(),
											StandardCopyOption.REPLACE_EXISTING);
									Files.move(tmpDest.toPath(), dest.toPath(),
											StandardCopyOption.REPLACE_EXISTING);
								} catch (IOException e) {
									MCUExternalToolsPlugin.log(e);
								}
							}
							// The .version file marks the install as done, so resolvePath skips
							// extraction next time.
							createVersionFile(dest, archive);

							return Status.OK_STATUS;
						}

						@Override
						public boolean belongsTo(Object family) {
							return MCUExternalToolsConstants.JOB_FAMILY.equals(family);
						}
					};
					// Marks the job as user-initiated, so the workbench may show its progress to
					// the user.
					job.setUser(true);
					job.schedule();
				}
			} else if (archive.getName().endsWith(MCUExternalToolsConstants.ARCHIVE_TYPE_ZIP)) {

				Job job = new Job("Initializing GNU ARM GCC Compiler...") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {

						// Total work is the archive size in bytes, and each entry adds its
						// compressed size as it finishes.
						monitor.beginTask(String.format("Installing %s...", name), (int) archive.length());

						try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archive))) {

							ZipEntry ze = zis.getNextEntry();
							while (ze != null) {

								byte[] buffer = new byte[1024];

								String fileName = ze.getName();
								File newFile = new File(dest, fileName);
								// A file entry is copied until read reports the end of that entry,
								// and a directory entry only creates its folder. Parent folders
								// are not created for file entries, so they must come from earlier
								// directory entries.
								if (!ze.isDirectory()) {

									try (FileOutputStream fos = new FileOutputStream(newFile)) {

										int len;
										while ((len = zis.read(buffer)) > 0) {
											fos.write(buffer, 0, len);
										}
									}
									zis.closeEntry();

								} else {
									newFile.mkdir();
								}

								monitor.worked((int) ze.getCompressedSize());
								ze = zis.getNextEntry();
							}

						} catch (Exception e) {
							MCUExternalToolsPlugin.log(e);
							return new Status(IStatus.ERROR, MCUExternalToolsPlugin.PLUGIN_ID,
									"Failed to extract " + archive.getAbsolutePath() + " to " + dest.getAbsolutePath(), e);
						}
						// Reached only when every entry succeeded. On an exception the job returns
						// ERROR without a .version file, so the next resolvePath extracts again.
						monitor.done();
						createVersionFile(dest, archive);
						return Status.OK_STATUS;
					}

					@Override
					public boolean belongsTo(Object family) {
						return MCUExternalToolsConstants.JOB_FAMILY.equals(family);
					}
				};
				job.setUser(true);
				job.schedule();
			} else {
				String msg = String.format("The file format for '%s' is not supported.", archive.getName());
				MCUExternalToolsPlugin.logErrorMessage(msg);
				throw new IllegalArgumentException(msg);
			}
		}
	}

	/**
	 * Overwrites dest/.version with a line naming the archive and folder. resolvePath checks only
	 * that the file exists, not its text. Write errors are just logged, so without the file the
	 * folder is extracted again on the next resolve.
	 */
	private void createVersionFile(File dest, File archive) {

		String version = String.format("Extracted '%s' archive into '%s'", archive.getName(), dest.getAbsolutePath());
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(new File(dest, ".version"), false));
			writer.write(version);
		} catch (FileNotFoundException e) {
			MCUExternalToolsPlugin.log(e);
		} catch (IOException e) {
			MCUExternalToolsPlugin.log(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					MCUExternalToolsPlugin.log(e);
				}
			}
		}
	}

	/**
	 * Maps the element name to the folder under tools, for example Tool_Make to make. Any other
	 * Tool_ name gives null.
	 */
	private String getInerFolderTool() {

		if (tool.equals(MCUExternalToolsConstants.EXTENSION_TOOL_COMPILER)) {
			return MCUExternalToolsConstants.TOOL_COMPILER_DIR;
		} else if (tool.equals(MCUExternalToolsConstants.EXTENSION_TOOL_OPENOCD)) {
			return MCUExternalToolsConstants.TOOL_OPENOCD_DIR;
		} else if (tool.equals(MCUExternalToolsConstants.EXTENSION_TOOL_MAKE)) {
			return MCUExternalToolsConstants.TOOL_MAKE_DIR;
		} else if (tool.equals(MCUExternalToolsConstants.EXTENSION_TOOL_FLASHER)) {
			return MCUExternalToolsConstants.TOOL_FLASHER_DIR;
		}

		return null;
	}
}

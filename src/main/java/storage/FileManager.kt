package storage

import app.files.FileStorage

// The name the DI recipes use for the file storage.
typealias FileManager = FileStorage
